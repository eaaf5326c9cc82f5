/*
 * Envelope with a message and a data array whose elements are parsed as NameOnly.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListResponse {
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    public List<NameOnly> data;
}
