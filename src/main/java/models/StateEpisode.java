/*
 * Realm record of reading progress for one episode, also mapped by Gson; StateStory keeps a list
 * of these for each story. Its realmGet$ and realmSet$ methods only read and write the fields
 * directly.
 */
package models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class StateEpisode extends RealmObject{
    /**
     * Primary key, so two episodes with the same id cannot be stored as separate records.
     */
    @SerializedName("id_episode")
    @PrimaryKey
    public String id_episode;

    /**
     * saveEpisodeReading sets it true on the matched episode and false on every other episode it
     * copies.
     */
    @SerializedName("is_reading")
    public boolean is_reading;

    /**
     * The JSON key is "percent_reading" while the field is named percent_read.
     */
    @SerializedName("percent_reading")
    public int percent_read;

    /**
     * Counted from 1: initStateStory stores an episode's order plus one.
     */
    @SerializedName("number_episode")
    public int number_episode;

    @SerializedName("description_episode")
    public String description_episode;

    public StateEpisode() {
    }

    /**
     * Sets every field at once; Realm still relies on the empty constructor above.
     */
    public StateEpisode(String id_episode, boolean is_reading, int percent_read, int number_episode, String description_episode) {
        this.id_episode = id_episode;
        this.is_reading = is_reading;
        this.percent_read = percent_read;
        this.number_episode = number_episode;
        this.description_episode = description_episode;
    }

    public String realmGet$id_episode() {
        return this.id_episode;
    }

    public boolean realmGet$is_reading() {
        return this.is_reading;
    }

    public int realmGet$percent_read() {
        return this.percent_read;
    }

    public int realmGet$number_episode() {
        return this.number_episode;
    }

    public String realmGet$description_episode() {
        return this.description_episode;
    }

    public void realmSet$id_episode(String id_episode) {
        this.id_episode = id_episode;
    }

    public void realmSet$is_reading(boolean is_reading) {
        this.is_reading = is_reading;
    }

    public void realmSet$percent_read(int percent_read) {
        this.percent_read = percent_read;
    }

    public void realmSet$number_episode(int number_episode) {
        this.number_episode = number_episode;
    }

    public void realmSet$description_episode(String description_episode) {
        this.description_episode = description_episode;
    }
}
