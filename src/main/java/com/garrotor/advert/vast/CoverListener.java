package com.garrotor.advert.vast;

/**
 * Shows or hides a black cover over a video surface.
 */
interface CoverListener {
    /**
     * Shows or hides the black cover over the video surface.
     */
    void setCoverShown(boolean shown);
}
