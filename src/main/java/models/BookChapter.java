/*
 * Maps one chapter record from JSON through Gson, with the chapter text, name, position and
 * timestamps kept as plain fields behind simple getters and setters.
 */
package models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookChapter implements Serializable {
    /**
     * Both timestamps stay as raw strings; nothing in this class parses or validates them.
     */
    @Expose
    @SerializedName("updatedAt")
    public String updatedAt;
    @Expose
    @SerializedName("createdAt")
    public String createdAt;
    /**
     * A reply without orderIndex leaves it at the int default of 0, since Gson only assigns keys
     * that are present.
     */
    @Expose
    @SerializedName("orderIndex")
    public int orderIndex;
    @Expose
    @SerializedName("content")
    public String content;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("id")
    public int id;
    @Expose
    @SerializedName("book_id")
    public int bookId;

    public int getBookId() {
        return bookId;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setBookId(int book_id) {
        this.bookId = book_id;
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

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
