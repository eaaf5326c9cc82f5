/*
 * Maps a paged reply whose data object holds the page numbers, total and a list of BookChapter
 * items.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StoryPageResponse {
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    public ChapterPage data;

    /**
     * Non-static inner class, so creating one in code requires an enclosing StoryPageResponse
     * instance.
     */
    public class ChapterPage {
        @SerializedName("current_page")
        public int currentPage;
        @SerializedName("last_page")
        public int lastPage;
        @SerializedName("total")
        public int total;
        @SerializedName("data")
        public List<BookChapter> data;
    }
}
