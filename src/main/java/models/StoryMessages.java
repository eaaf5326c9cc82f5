/*
 * Maps the same messages, number, people and storyId keys as StoryDetail, but parses messages as
 * ChatMessage and people as BubbleStyle.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StoryMessages {
    @SerializedName("messages")
    public List<ChatMessage> messages;
    @SerializedName("number")
    public int number;
    @SerializedName("people")
    public List<BubbleStyle> people;
    @SerializedName("storyId")
    public int storyId;
}
