package com.garrotor.advert.vast;

/**
 * Listener for changes of the muting state.
 */
interface MuteListener {
    /**
     * Receives the new mute state of the player.
     */
    void setMutedState(boolean isMuted);
}
