/*
 * Maps one chapter's content from JSON: its HTML body, its name and the values sent for the
 * previous and next chapter, each kept as a string.
 */
package models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChapterContent implements Serializable {
    @Expose
    @SerializedName("html")
    public String html;
    /**
     * pre_chapter and next_chapter are snake_case on the wire but camelCase here; the annotations
     * do the mapping, and a missing key leaves the field null.
     */
    @Expose
    @SerializedName("pre_chapter")
    public String preChapter;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("next_chapter")
    public String nextChapter;

    public String getHtml() {
        return html;
    }

    public String getName() {
        return name;
    }

    public String getNextChapter() {
        return nextChapter;
    }

    public String getPreChapter() {
        return preChapter;
    }

    /**
     * The setters write the field as given with no checks, so html can hold any markup or null.
     */
    public void setHtml(String html) {
        this.html = html;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNextChapter(String next_chapter) {
        this.nextChapter = next_chapter;
    }

    public void setPreChapter(String pre_chapter) {
        this.preChapter = pre_chapter;
    }
}
