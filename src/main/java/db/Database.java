/*
 * Every method opens the default Realm itself, so callers never pass an instance. The write
 * methods close theirs after one transaction, while the finders return results that stay tied to
 * an instance left open on the calling thread.
 */
package db;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * Static helpers over the default Realm. Writes run in their own transaction. Reads hand back live
 * objects, so the instance they come from is left open.
 */
public class Database {

    public static <E extends RealmObject> void deleteAll(Class<E> clazz) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // All rows of the class are removed in a single transaction, and the instance is
            // closed when it ends.
            realm.executeTransaction(r -> r.where(clazz).findAll().deleteAllFromRealm());
        }
    }

    /**
     * Stores the object, or updates the stored one with the same primary key.
     */
    public static <E extends RealmObject> void insert(E object) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // copyToRealmOrUpdate needs the class to have a primary key; it stores a managed copy,
            // so later changes to the passed object are not saved.
            realm.executeTransaction(r -> r.copyToRealmOrUpdate(object));
        }
    }

    /**
     * Stores the object with the objects it holds, or updates the stored one with the same
     * primary key.
     */
    public static <E extends RealmObject> void saveOrUpdate(E object) {
        // This is the same call as insert; copyToRealmOrUpdate already copies the objects the
        // stored one refers to.
        insert(object);
    }

    /**
     * Every stored object of the class, largest value of field first (for a time: newest first).
     */
    public static <E extends RealmObject> RealmResults<E> findAllSorted(String field, Class<E> clazz) {
        return Realm.getDefaultInstance().where(clazz).sort(field, Sort.DESCENDING).findAll();
    }

    /**
     * The first stored object whose field equals value, or null.
     */
    public static <E extends RealmObject> E findByStringField(Class<E> clazz, String field, String value) {
        // findFirst gives null when nothing matches, and only the first match when several do.
        return Realm.getDefaultInstance().where(clazz).equalTo(field, value).findFirst();
    }

    /**
     * The first stored object whose field equals value, or null.
     */
    public static <E extends RealmObject> E findByIntField(Class<E> clazz, String field, int value) {
        return Realm.getDefaultInstance().where(clazz).equalTo(field, value).findFirst();
    }
}
