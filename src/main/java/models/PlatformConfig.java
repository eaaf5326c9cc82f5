/*
 * Maps a JSON object with "ios" and "android" keys into two nested holders that Gson fills, and
 * exposes each value through plain getters and setters. The Android block carries more settings
 * than the iOS one: a free rate, a forward-users count and a referral flag. No value is checked or
 * derived here, so callers pick the platform block they need and must handle it being null.
 */
package models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PlatformConfig {
    @SerializedName("ios")
    @Expose
    public IosConfig iosConfig;

    @SerializedName("android")
    @Expose
    public AndroidConfig androidConfig;

    public static class IosConfig {
        @SerializedName("default_story_identifier")
        @Expose
        public String defaultStoryIdentifier;

        /**
         * Primitive int, so an absent "free_mode" key leaves 0 rather than null.
         */
        @SerializedName("free_mode")
        @Expose
        public int freeMode;

        public String getDefaultStoryIdentifier() {
            return defaultStoryIdentifier;
        }

        public int getFreeMode() {
            return freeMode;
        }

        public void setDefaultStoryIdentifier(String defaultStoryIdentifier) {
            this.defaultStoryIdentifier = defaultStoryIdentifier;
        }

        public void setFreeMode(int freeMode) {
            this.freeMode = freeMode;
        }
    }

    public static class AndroidConfig {
        @SerializedName("default_story_identifier")
        @Expose
        public String defaultStoryIdentifier;

        @SerializedName("free_mode")
        @Expose
        public int freeMode;

        @SerializedName("free_rate")
        @Expose
        public int freeRate;

        @SerializedName("forward_users")
        @Expose
        public int forwardUsers;

        @SerializedName("active_referral")
        public Boolean activeReferral;

        public Boolean getActiveReferral() {
            return activeReferral;
        }

        public String getDefaultStoryIdentifier() {
            return defaultStoryIdentifier;
        }

        public int getForwardUsers() {
            return forwardUsers;
        }

        public int getFreeMode() {
            return freeMode;
        }

        public int getFreeRate() {
            return freeRate;
        }

        public void setActiveReferral(Boolean activeReferral) {
            this.activeReferral = activeReferral;
        }

        public void setDefaultStoryIdentifier(String defaultStoryIdentifier) {
            this.defaultStoryIdentifier = defaultStoryIdentifier;
        }

        public void setForwardUsers(int forwardUsers) {
            this.forwardUsers = forwardUsers;
        }

        public void setFreeMode(int freeMode) {
            this.freeMode = freeMode;
        }

        public void setFreeRate(int freeRate) {
            this.freeRate = freeRate;
        }
    }

    /**
     * Null unless an "android" object was parsed or set through the setter.
     */
    public AndroidConfig getAndroidConfig() {
        return androidConfig;
    }

    public IosConfig getIosConfig() {
        return iosConfig;
    }

    public void setAndroidConfig(AndroidConfig androidConfig) {
        this.androidConfig = androidConfig;
    }

    public void setIosConfig(IosConfig iosConfig) {
        this.iosConfig = iosConfig;
    }
}
