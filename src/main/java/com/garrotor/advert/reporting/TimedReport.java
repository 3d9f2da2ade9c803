package com.garrotor.advert.reporting;

import org.json.JSONObject;

/**
 * A task's report, made at one time.
 */
abstract class TimedReport {

    /**
     * Milliseconds since the epoch at which the task ran.
     */
    final long timestamp;

    TimedReport(long timestamp) {
        // AbstractTask sends this value as the payload's timestamp.
        this.timestamp = timestamp;
    }

    abstract JSONObject toJson() throws Exception;
}
