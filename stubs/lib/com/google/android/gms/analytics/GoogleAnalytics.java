// Stand-in for Google Analytics' GoogleAnalytics (the SDK is not served by any registry): makes the trackers; there is
// no analytics server, so hits go nowhere.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static final GoogleAnalytics instance = new GoogleAnalytics();

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return instance;
    }

    /**
     * @param trackingId the property the tracker's hits go to
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
