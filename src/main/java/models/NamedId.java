/*
 * Maps an object's name and numeric id from JSON, with plain getters and setters.
 */
package models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NamedId {
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("id")
    public int id;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
