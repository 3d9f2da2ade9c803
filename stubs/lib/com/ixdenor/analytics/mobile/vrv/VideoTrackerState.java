// Part of the stand-in for the viewability client (not served by any registry): what both video trackers keep,
// the tracked ad's ids and view, the dispatched events and the player volume, so they can be read back.
package com.ixdenor.analytics.mobile.vrv;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class VideoTrackerState {

    private final String partnerCode;
    private final List<MoatAdEvent> events = new ArrayList<>();
    private Map<String, String> adIds;
    private View view;
    private Double playerVolume;
    private boolean tracking;

    VideoTrackerState(String partnerCode) {
        this.partnerCode = partnerCode;
    }

    boolean startTracking(Map<String, String> adIds, View view) {
        this.adIds = new HashMap<>(adIds);
        this.view = view;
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
        playerVolume = volume;
    }

    public void stopTracking() {
        tracking = false;
    }

    public String getPartnerCode() {
        return partnerCode;
    }

    public Map<String, String> getAdIds() {
        return adIds;
    }

    public View getView() {
        return view;
    }

    public List<MoatAdEvent> getEvents() {
        return events;
    }

    public Double getPlayerVolume() {
        return playerVolume;
    }

    public boolean isTracking() {
        return tracking;
    }
}
