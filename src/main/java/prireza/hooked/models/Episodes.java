/*
 * Gson model for one chat-story episode that is also passed through a Parcel. The Parcel
 * constructor and writeToParcel must keep the same field order.
 */
package prireza.hooked.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One episode of a chat story. order is 0-based; episodeCount is the story's number of episodes.
 * Parcelable so the episode picker can take the list in its arguments.
 */
public class Episodes implements Parcelable {
    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("order")
    public int order;
    @Expose
    @SerializedName("episodeCount")
    public int episodeCount;
    @Expose
    @SerializedName("description")
    public String description;

    /**
     * Gson uses this no-argument constructor when it builds an instance.
     */
    public Episodes() {
    }

    protected Episodes(Parcel in) {
        // Fields are read as id, order, episodeCount, description, exactly as writeToParcel wrote
        // them; a mismatch shifts every later field.
        id = in.readString();
        order = in.readInt();
        episodeCount = in.readInt();
        description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(order);
        dest.writeInt(episodeCount);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android finds this by its public static name CREATOR when it rebuilds an Episodes or an
     * Episodes array from a Parcel.
     */
    public static final Creator<Episodes> CREATOR = new Creator<Episodes>() {
        @Override
        public Episodes createFromParcel(Parcel in) {
            return new Episodes(in);
        }

        @Override
        public Episodes[] newArray(int size) {
            return new Episodes[size];
        }
    };
}
