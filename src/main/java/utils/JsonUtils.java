/*
 * Builds one Gson when the class loads and hands the same instance to every caller.
 */
package utils;

import com.google.gson.Gson;

/**
 * One plain Gson for the whole app: it maps every field, @Expose or not.
 */
public class JsonUtils {
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }
}
