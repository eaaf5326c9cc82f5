/*
 * Maps one page of a paginated list from JSON: paging counters, the page path and next-page URL,
 * and a data array of StoryItem summaries. StoryItem is also the type RecentStory.getStoriesRecent
 * builds from stored JSON, so its keys govern both network replies and locally stored content.
 */
package models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import prireza.hooked.models.Episodes;

public class PagedChapters {

    /**
     * The paging numbers are stored as sent; nothing here checks total, from, to, per_page or
     * last_page against each other or against the size of data.
     */
    @Expose
    @SerializedName("total")
    public int total;
    @Expose
    @SerializedName("to")
    public int to;
    @Expose
    @SerializedName("per_page")
    public int perPage;
    @Expose
    @SerializedName("path")
    public String path;
    /**
     * Stays null when the reply has no next_page_url key, so a caller must handle null as well as
     * a URL string.
     */
    @Expose
    @SerializedName("next_page_url")
    public String nextPageUrl;
    @Expose
    @SerializedName("last_page")
    public int lastPage;
    @Expose
    @SerializedName("from")
    public int from;
    @Expose
    @SerializedName("data")
    public List<StoryItem> data;
    @Expose
    @SerializedName("current_page")
    public int currentPage;

    public static class StoryItem
    {
        @Expose
        @SerializedName("updatedAt")
        public String updatedAt;
        /**
         * ishooked is declared as a String, not a boolean, so callers compare text rather than
         * test a flag.
         */
        @Expose
        @SerializedName("ishooked")
        public String ishooked;
        @Expose
        @SerializedName("createdAt")
        public String createdAt;
        /**
         * Each entry's episodes come as a nested array parsed into Episodes objects.
         */
        @Expose
        @SerializedName("episodes")
        public List<Episodes> episodes;
        @Expose
        @SerializedName("readCount")
        public int readCount;
        @Expose
        @SerializedName("commentCount")
        public int commentCount;
        /**
         * Colors are kept as raw strings; no color parsing happens in this class.
         */
        @Expose
        @SerializedName("backgroundColor")
        public String backgroundColor;
        @Expose
        @SerializedName("category_id")
        public String categoryId;
        @Expose
        @SerializedName("image")
        public String image;
        @Expose
        @SerializedName("name")
        public String name;
        @Expose
        @SerializedName("storyIdentifier")
        public String storyIdentifier;
        @Expose
        @SerializedName("id")
        public int id;
        @Expose
        @SerializedName("foregroundColor")
        public String foregroundColor;

    }
}
