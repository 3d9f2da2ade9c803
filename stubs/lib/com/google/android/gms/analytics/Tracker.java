// Stand-in for Google Analytics' Tracker (the SDK is not served by any registry): there is no analytics server, so
// the fields set on it and the hits it is sent go nowhere.
package com.google.android.gms.analytics;

import java.util.Map;

public final class Tracker {

    Tracker(String trackingId) {
    }

    /**
     * Sets a field sent with every later hit, e.g. "&cd1" for custom dimension 1.
     */
    public synchronized void set(String key, String value) {
    }

    public synchronized void send(Map<String, String> params) {
    }
}
