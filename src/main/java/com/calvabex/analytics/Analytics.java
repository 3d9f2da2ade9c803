package com.calvabex.analytics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Google Analytics events.
 */
public class Analytics {

    /**
     * Sends an event through the app's tracker; before the tracker is made the event is dropped.
     */
    public static void logEvent(String category, String action, String label) {
        // The tracker is replaced each time initCustomDimensions runs, so events always go to the
        // newest tracker.
        Tracker tracker = WhizGoogleAnalytics.getTracker();
        if (tracker != null) {
            // Each hit carries the cd1 and cd2 values set on the tracker when it was made.
            tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
        }
    }
}
