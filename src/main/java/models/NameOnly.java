/*
 * Minimal JSON shape that keeps only the name key of an object.
 */
package models;

import com.google.gson.annotations.SerializedName;

public class NameOnly {
    @SerializedName("name")
    public String name;
}
