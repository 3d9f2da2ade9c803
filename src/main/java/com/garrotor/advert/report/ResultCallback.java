package com.garrotor.advert.report;

/**
 * Provides a callback method to deliver the result of report sending
 */
public interface ResultCallback {
    /**
     * The callback method to deliver the result
     * @param result value denoting the result of report sending, true on success
     */
    void onResult(boolean result);
}
