/*
 * A single shared INSTANCE wraps one private SharedPreferences file. init must run first, because
 * every getter and setter goes through a field that stays null until then.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value settings, kept in one SharedPreferences file. HookedApplication calls init
 * before any screen reads them.
 */
public class AppPreferences {
    public static final AppPreferences INSTANCE = new AppPreferences();

    /**
     * Null until init runs, so any read or write before that throws a NullPointerException.
     */
    private SharedPreferences preferences;

    private AppPreferences() {
    }

    public void init(Context context) {
        // MODE_PRIVATE keeps the file readable by this app only; calling init again just reopens
        // the same file.
        preferences = context.getSharedPreferences("hooked_preferences", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * After remove, the getters return whatever default their caller passes.
     */
    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }
}
