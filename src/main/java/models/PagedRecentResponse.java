/*
 * Maps a paged reply whose data object holds the page numbers, the total and a list of StoryInfo
 * items.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PagedRecentResponse {
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    public BookPage data;

    /**
     * Non-static inner class, so creating one in code needs an enclosing PagedRecentResponse
     * instance.
     */
    public class BookPage {
        @SerializedName("current_page")
        public int currentPage;
        @SerializedName("last_page")
        public int lastPage;
        @SerializedName("total")
        public int total;
        @SerializedName("data")
        public List<StoryInfo> data;
    }
}
