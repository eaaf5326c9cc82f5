/*
 * Groups static logging hooks that accept a tag and values but do nothing, plus a helper that
 * shortens long strings. getLogLevel always returns -1.
 */
package pool;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Debug logging hooks; every hook is a no-op in this build.
 */
public final class DebugLog {
    public static final int MAX_LENGTH = 127;
    public static final AtomicInteger counter = null;

    /**
     * A compile-time false constant, so code guarded by it can be dropped by the compiler.
     */
    public static final boolean DEBUG = false;

    public static void log(String tag) {
    }

    public static int getLogLevel(String tag) {
        return -1;
    }

    public static void log(String tag, Object value) {
    }

    public static void log(String tag, Object value1, Object value2) {
    }

    public static void log(String tag, Object value1, Object value2, Object value3) {
    }

    public static void flush() {
    }

    public static void log(String tag, int value) {
    }

    /**
     * Strings longer than MAX_LENGTH are cut to their first 126 characters: 200 characters give
     * 126, while exactly 127 are returned unchanged. A null value throws NullPointerException at
     * the length call.
     */
    public static String truncate(String value) {
        if (value.length() > MAX_LENGTH) {
            return value.substring(0, 126);
        }
        return value;
    }
}
