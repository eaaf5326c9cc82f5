/*
 * Maps one chat message from JSON: text, image and video links, the sender's id as a string, and
 * display flags.
 */
package models;

import com.google.gson.annotations.SerializedName;

public class ChatMessage {
    @SerializedName("body")
    public String body;
    @SerializedName("image")
    public String image;
    @SerializedName("obscuredImage")
    public String obscuredImage;
    @SerializedName("personId")
    public String personId;
    @SerializedName("portrait")
    public boolean portrait;
    /**
     * typing is an int here, while StoryDetail.StoryMessage reads the same key as a boolean.
     */
    @SerializedName("typing")
    public int typing;
    @SerializedName("video")
    public String video;
    @SerializedName("videoSmall")
    public String videoSmall;
}
