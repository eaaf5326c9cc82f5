/*
 * The plan codes are values compared against subscriptionStatus. That field is read once when the
 * class loads, so AppPreferences must be initialised before this class is first used.
 */
package config;

import preferences.AppPreferences;

/**
 * Subscription levels as stored under pref_is_subscription (SubscriptionUtil's table); 0 is
 * unpaid.
 */
public class AppConfig {
    public static final int PLAN_MONTHLY = 4;
    public static final int PLAN_QUARTERLY = 5;
    public static final int PLAN_YEARLY = 6;
    public static final int LUCKY_SUBSCRIPTION = 7;

    /**
     * The stored level, read when this class is first used; ContainerStoriesActivity reloads it
     * and a purchase sets it along with the preference.
     */
    public static int subscriptionStatus = AppPreferences.INSTANCE.getInt("pref_is_subscription", 0);
}
