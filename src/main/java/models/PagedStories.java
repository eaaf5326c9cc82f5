/*
 * Maps one page of story entries from JSON: the paging counters and path, plus a data list of
 * StoryEntry items. Every getter returns its field as is and every setter overwrites it with no
 * checks, so the object holds exactly what the reply or the caller put in. StoryEntry carries one
 * entry's ids, type, image, content and timestamps in the same plain way.
 */
package models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PagedStories {
    /**
     * total, to, per_page, last_page, from and current_page are plain ints; a key missing from the
     * reply leaves its field at 0.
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
    /**
     * path is stored as sent and never combined with a page number here.
     */
    @Expose
    @SerializedName("path")
    public String path;
    @Expose
    @SerializedName("last_page")
    public int lastPage;
    @Expose
    @SerializedName("from")
    public int from;
    /**
     * data is null when the key is absent and an empty list when the reply sends an empty array,
     * so callers must handle both.
     */
    @Expose
    @SerializedName("data")
    public List<StoryEntry> data;
    @Expose
    @SerializedName("current_page")
    public int currentPage;

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Returns the list object itself, not a copy, so changes a caller makes to it show up in this
     * page.
     */
    public List<StoryEntry> getData() {
        return data;
    }

    public int getFrom() {
        return from;
    }

    public int getLastPage() {
        return lastPage;
    }

    public String getPath() {
        return path;
    }

    public int getPerPage() {
        return perPage;
    }

    public int getTo() {
        return to;
    }

    public int getTotal() {
        return total;
    }

    /**
     * A value set here, for example currentPage larger than lastPage, stays as given because no
     * setter checks ranges.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * Replaces the list reference; the previous list is not cleared or merged.
     */
    public void setData(List<StoryEntry> data) {
        this.data = data;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }

    public void setTo(int to) {
        this.to = to;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * One entry in the page; static nested, so it can be created without a PagedStories instance.
     */
    public static class StoryEntry {
        /**
         * story_id is a String while id is an int, so the two ids are compared differently by
         * callers.
         */
        @Expose
        @SerializedName("story_id")
        public String storyId;
        @Expose
        @SerializedName("updated_at")
        public String updatedAt;
        /**
         * type is kept as free text; no set of allowed values is enforced here.
         */
        @Expose
        @SerializedName("type")
        public String type;
        @Expose
        @SerializedName("image")
        public String image;
        @Expose
        @SerializedName("created_at")
        public String createdAt;
        @Expose
        @SerializedName("id")
        public int id;
        /**
         * content is kept as an unparsed string.
         */
        @Expose
        @SerializedName("content")
        public String content;

        public int getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getImage() {
            return image;
        }

        public String getStoryId() {
            return storyId;
        }

        public String getType() {
            return type;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setStoryId(String storyId) {
            this.storyId = storyId;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUpdatedAt(String updatedAt) {
            this.updatedAt = updatedAt;
        }
    }
}
