// Stand-in for io.realm.Realm (Realm Java): the real library needs native code that the JVM host
// can't load. An in-memory object store with only the members the app calls.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.realm.annotations.PrimaryKey;

/**
 * One shared store per application: objects kept per model class in insertion order. Queries
 * hand out the stored instances themselves, as managed objects would be.
 */
public class Realm implements Closeable {

    private static Map<Class<?>, List<Object>> store = new LinkedHashMap<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    /**
     * Starts a fresh, empty store.
     */
    public static void init(Context context) {
        store = new LinkedHashMap<>();
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    /**
     * Does nothing, whereas Realm releases the instance and its native resources.
     */
    @Override
    public void close() {
    }

    /**
     * Runs the transaction directly, whereas Realm begins a write transaction, commits it, and
     * cancels it if execute throws.
     */
    public void executeTransaction(Transaction transaction) {
        transaction.execute(this);
    }

    /**
     * Does nothing, unlike Realm, which throws IllegalStateException on writes made outside a
     * begun transaction.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    /**
     * An object whose @PrimaryKey value is already stored has its fields copied onto the stored
     * one, which keeps its place; otherwise the object itself is stored last.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        // Realm throws IllegalArgumentException for a class without a @PrimaryKey and returns a
        // managed copy; this stub stores the object anyway and returns the caller's own instance.
        List<Object> objects = objects(object.getClass());
        Field key = primaryKey(object.getClass());
        if (key != null) {
            Object value = get(object, key.getName());
            for (Object stored : objects) {
                if (value != null && value.equals(get(stored, key.getName()))) {
                    copyFields(object, stored);
                    @SuppressWarnings("unchecked")
                    E result = (E) stored;
                    return result;
                }
            }
        }
        objects.add(object);
        return object;
    }

    public void deleteAll() {
        store.clear();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(objects(clazz));
    }

    static List<Object> objects(Class<?> clazz) {
        List<Object> objects = store.get(clazz);
        if (objects == null) {
            objects = new ArrayList<>();
            store.put(clazz, objects);
        }
        return objects;
    }

    static void remove(Object object) {
        List<Object> objects = objects(object.getClass());
        for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i) == object) {
                objects.remove(i);
                return;
            }
        }
    }

    static Object get(Object object, String fieldName) {
        try {
            return field(object.getClass(), fieldName).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> clazz, String fieldName) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "'");
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    private static void copyFields(Object from, Object to) {
        try {
            for (Class<?> c = from.getClass(); c != RealmObject.class && c != null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(to, field.get(from));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
