// Part of the stand-in for the viewability client (not served by any registry): what both video trackers keep,
// whether the ad is tracked and the dispatched events, so they can be read back.
package com.ixdenor.analytics.mobile.vrv;

import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

abstract class VideoTrackerState {

    private final List<MoatAdEvent> events = new ArrayList<>();
    private boolean tracking;

    VideoTrackerState(String partnerCode) {
    }

    boolean startTracking(Map<String, String> adIds, View view) {
        tracking = true;
        return true;
    }

    /**
     * Kept only while the ad is tracked.
     */
    public void dispatchEvent(MoatAdEvent event) {
        if (tracking) {
            events.add(event);
        }
    }

    public void setPlayerVolume(double volume) {
    }

    public void stopTracking() {
        tracking = false;
    }

    public List<MoatAdEvent> getEvents() {
        return events;
    }

    public boolean isTracking() {
        return tracking;
    }
}
