/*
 * Turns the server's membership expiry into a subscription level by comparing it with the system
 * clock. It also wraps the clock and calendar access the app uses.
 */
package utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {
    /**
     * The level stored under pref_is_subscription for a membership the server grants: any level
     * above 0 unlocks, and the server's expiry names no plan.
     */
    private static final int SUBSCRIBED = 1;

    /**
     * expiry is the server's memberExpiredDate, "yyyy-MM-dd HH:mm:ss" in UTC as the server sends
     * its dates. Returns SUBSCRIBED while it lies in the future; 0 when it has passed, is missing
     * or can't be read.
     */
    public static int getSubscriptionState(String expiry) {
        if (expiry == null) return 0;
        // A new format is built on every call, because one SimpleDateFormat shared across threads
        // can mix up parses.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Without UTC the string would be read in the device's zone, and the expiry would shift by
        // that zone's offset.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = format.parse(expiry);
            // The comparison is strict, so an expiry equal to the current millisecond already
            // counts as passed and gives 0.
            return date.getTime() > currentTimeMillis() ? SUBSCRIBED : 0;
        } catch (ParseException e) {
            return 0;
        }
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static Calendar getCalendar() {
        return Calendar.getInstance();
    }
}
