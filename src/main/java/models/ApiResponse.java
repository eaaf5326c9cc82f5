/*
 * Holds a Gson-mapped reply envelope: the JSON keys data, message and status fill the three
 * fields, with data parsed as a ChapterContent. The getters and setters only read or write those
 * fields.
 */
package models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiResponse implements Serializable {
    @Expose
    @SerializedName("data")
    public ChapterContent data;
    @Expose
    @SerializedName("message")
    public String message;
    @Expose
    @SerializedName("status")
    public int status;

    public ChapterContent getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public void setData(ChapterContent data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
