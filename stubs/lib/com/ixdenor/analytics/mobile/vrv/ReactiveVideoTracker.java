// Stand-in for the viewability client's ReactiveVideoTracker (not served by any registry): tracks a video ad whose
// player reports its own events; keeps what it is told.
package com.ixdenor.analytics.mobile.vrv;

import android.view.View;

import java.util.Map;

public class ReactiveVideoTracker extends VideoTrackerState {

    ReactiveVideoTracker(String partnerCode) {
        super(partnerCode);
    }

    /**
     * @param duration the video's duration, in ms
     */
    public boolean trackVideoAd(Map<String, String> adIds, Integer duration, View view) {
        return startTracking(adIds, view);
    }
}
