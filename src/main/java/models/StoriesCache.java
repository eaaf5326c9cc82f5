/*
 * Realm cache holding story content as one string per category id; the id is the primary key, so
 * each category has a single entry.
 */
package models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import db.Database;

public class StoriesCache extends RealmObject {
    @PrimaryKey
    @SerializedName("idCategory")
    public int idCategory;
    @SerializedName("content")
    public String content;

    public StoriesCache() {
    }

    /**
     * Returns the cached row for the category, as found by Database.findByIntField on idCategory.
     */
    public static StoriesCache getStoriesByCatId(int idCat){
        return Database.findByIntField(StoriesCache.class, "idCategory", idCat);
    }

    public String realmGet$content() {
        return this.content;
    }

    public void realmSet$content(String content) {
        this.content = content;
    }

    public void realmSet$idCategory(int idCategory) {
        this.idCategory = idCategory;
    }
}
