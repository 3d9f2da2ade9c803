package com.calvabex.analytics;

import android.content.Context;

import com.calvabex.mflib_common.R;
import com.calvabex.utils.ConfigPrefs;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The app's Google Analytics tracker.
 */
public class WhizGoogleAnalytics {

    private static Tracker tracker;

    /**
     * Makes the app's tracker for the property in resources and sets the custom dimensions sent
     * with every hit: 1 whether the user is logged in, 2 whether the user is subscribed to the
     * free content.
     */
    public static synchronized void initCustomDimensions(Context context) {
        // Every call makes a new tracker and replaces the old one. Calling it again after a login
        // change refreshes both dimensions.
        tracker = GoogleAnalytics.getInstance(context).newTracker(context.getString(R.string.ga_trackingId));
        ConfigPrefs.UserPrefs userPrefs = new ConfigPrefs.UserPrefs(context);
        // Dimensions are sent as the strings "true" or "false".
        tracker.set("&cd1", String.valueOf(userPrefs.isLoggedIn()));
        tracker.set("&cd2", String.valueOf(userPrefs.isSubscribedToFreeContent()));
    }

    /**
     * @return the tracker, or null before initCustomDimensions
     */
    static synchronized Tracker getTracker() {
        return tracker;
    }
}
