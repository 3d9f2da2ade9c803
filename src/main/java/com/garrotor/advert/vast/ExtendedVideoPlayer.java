package com.garrotor.advert.vast;

/**
 * Video player with an additional method for a click on the ad.
 */
interface ExtendedVideoPlayer extends VideoPlayer {
    /**
     * Fires the click tracking URLs and opens the click-through URL.
     */
    void clickThrough();
}
