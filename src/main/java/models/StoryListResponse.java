/*
 * Envelope with a message and a data array of NamedId objects.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StoryListResponse {
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    public List<NamedId> data;
}
