/*
 * Holds one chat bubble style that Gson reads from the JSON keys id, name, nameColor, bubbleColor
 * and textColor; it has no logic of its own.
 */
package models;

import com.google.gson.annotations.SerializedName;

public class BubbleStyle {

    @SerializedName("id")
    public String styleId;
    @SerializedName("name")
    public String styleName;
    @SerializedName("nameColor")
    public String nameColor;
    @SerializedName("bubbleColor")
    public String bubbleColor;
    @SerializedName("textColor")
    public String textColor;

}
