package com.calvabex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: the configuration the app gets from its server (AppPrefs) and the
 * user's own state (UserPrefs), each in its SharedPreferences file.
 */
public class ConfigPrefs {

    /**
     * The app-wide configuration.
     */
    public static class AppPrefs {

        public static final String PREFS_NAME = "WHIZ_APP_PREFS";

        private final SharedPreferences prefs;

        public AppPrefs(Context context) {
            // Every instance reads the same named file, so values written through one are seen
            // through the others.
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

        /**
         * The app's theme colour as ARGB, or 0 when not set.
         */
        public int getColorScheme() {
            // A stored 0 cannot be told from unset, though 0 is also fully transparent black.
            return prefs.getInt("COLOR_SCHEME", 0);
        }

        /**
         * The app-wide banner-ad JSON (dfp_code_sold, verve_partner_keyword, dfp_code_remnant,
         * fb_android_section_inline_pid, section_inline_large_size); "" when none is stored, never
         * null.
         */
        public String getBannerAds() {
            return prefs.getString("BANNER_ADS", "");
        }

        /**
         * How many story views come before a full-page ad; 0 or less turns it off.
         */
        public int getPhotosPerAd() {
            // Example: 3 means a full-page ad after every third story view.
            return prefs.getInt("PHOTOS_PER_AD", 0);
        }
    }

    /**
     * The user's state, in the file "WHIZ_USER_PREFS".
     */
    public static class UserPrefs {

        public static final String PREFS_NAME = "WHIZ_USER_PREFS";

        private final SharedPreferences prefs;

        public UserPrefs(Context context) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

        /**
         * Removes one key from the named preferences file.
         */
        public static void deletePref(String prefsFileName, String key, Context context) {
            // apply writes to disk later, but the in-memory preferences change at once, so a
            // following read sees the removal.
            context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE).edit().remove(key).apply();
        }

        /**
         * @param millis the time of the last timeline refresh; 0 marks the timeline stale
         */
        public void setTimelineLastUpdated(long millis) {
            prefs.edit().putLong("TIMELINE_LAST_UPDATED", millis).apply();
        }

        public boolean isLoggedIn() {
            return prefs.getBoolean("IS_LOGGED_IN", false);
        }

        public boolean isSubscribedToFreeContent() {
            return prefs.getBoolean("IS_SUBSCRIBED_TO_FREE_CONTENT", false);
        }

        /**
         * Story views since the last full-page ad.
         */
        public int getStoryViewCount() {
            // The count is 0 on a fresh install or after the file is cleared.
            return prefs.getInt("STORY_VIEW_COUNT", 0);
        }

        public void setStoryViewCount(int count) {
            // Written with apply, so a read right after sees the new count before it reaches disk.
            prefs.edit().putInt("STORY_VIEW_COUNT", count).apply();
        }
    }
}
