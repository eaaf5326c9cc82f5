/*
 * Realm record whose single field, the search text, is its primary key, so any one text is stored
 * at most once.
 */
package models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class SearchHistory extends RealmObject {
    @PrimaryKey
    public String searchHistory;

    public SearchHistory() {
    }

    public String realmGet$searchHistory() {
        return this.searchHistory;
    }

    public void realmSet$searchHistory(String searchHistory) {
        this.searchHistory = searchHistory;
    }
}
