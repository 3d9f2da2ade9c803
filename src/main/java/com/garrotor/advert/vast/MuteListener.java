package com.garrotor.advert.vast;

/**
 * Listener for changes of the muting state.
 */
interface MuteListener {
    /**
     * Shows or hides the black cover over the video surface.
     */
    void setCoverShown(boolean shown);
}
