package com.garrotor.advert.vast;

import java.util.List;

/**
 * Listener that will be notified with a list of tracking urls to fire.
 */
interface TrackingUrlListener {
    /**
     * Method fired to indicate the list of url's to fire
     *
     * @param associatedTrackingUrls
     *      List of url's to fire
     */
    void onTrackingUrls(List<String> associatedTrackingUrls);
}
