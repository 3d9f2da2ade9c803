package com.garrotor.advert.vast;

/**
 * Video player with an additional method to start the playback.
 */
interface ExtendedVideoPlayer extends VideoPlayer {
    /**
     * Starts playback. Callers use this method in addition to play.
     */
    void startPlayback();
}
