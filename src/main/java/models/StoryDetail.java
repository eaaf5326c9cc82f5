/*
 * Maps a chat-style story from JSON: its id, a number, the list of messages and the list of people
 * who send them.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StoryDetail {
    @SerializedName("messages")
    public List<StoryMessage> messages;
    @SerializedName("number")
    public int number;
    @SerializedName("people")
    public List<StoryPerson> people;
    @SerializedName("storyId")
    public int storyId;

    /**
     * One message; personId is an int, the same type as StoryPerson.id in this class.
     */
    public static class StoryMessage {
        @SerializedName("body")
        public String body;
        @SerializedName("image")
        public String image;
        @SerializedName("obscuredImage")
        public String obscuredImage;
        @SerializedName("personId")
        public int personId;
        @SerializedName("portrait")
        public boolean portrait;
        /**
         * typing is a boolean here, while ChatMessage reads the same key as an int.
         */
        @SerializedName("typing")
        public boolean typing;
        @SerializedName("video")
        public String video;
        @SerializedName("videoSmall")
        public String videoSmall;
    }

    /**
     * A participant's id and name plus three color strings, kept unparsed.
     */
    public static class StoryPerson {
        @SerializedName("bubbleColor")
        public String bubbleColor;
        @SerializedName("id")
        public int id;
        @SerializedName("name")
        public String name;
        @SerializedName("nameColor")
        public String nameColor;
        @SerializedName("textColor")
        public String textColor;
    }
}
