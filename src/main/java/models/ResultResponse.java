/*
 * Envelope with a message and a single StoryInfo object under data.
 */
package models;

import com.google.gson.annotations.SerializedName;

public class ResultResponse {
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    public StoryInfo data;
}
