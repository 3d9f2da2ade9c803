package com.garrotor.advert.vast;

/**
 * Interface for the video player listener
 */
public interface VideoPlaybackListener {
    /**
     * Fires with the current playback time and the total duration of the video asset
     */
    void onProgress(int playbackTime, int total);

    /**
     * Fires when the ad asset failed to load properly or played
     */
    void onAdEvent(VastError error);

    /**
     * Fires at the start of the playback
     */
    void onStart();

    /**
     * Fires when the playback is paused
     */
    void onPause();

    /**
     * Fires when the playback was paused and now it resumed
     */
    void onResume();

    /**
     * Fires when the playback reaches the end
     */
    void onComplete();

    /**
     * Fires when the ad was skipped.
     */
    void onSkip();

    /**
     * Fires when the ad was closed
     */
    void onClose();

    /**
     * Fires when the user muted the audio
     */
    void onMute();

    /**
     * Fires when the user un-muted the audio
     */
    void onUnmute();

    /**
     * Fires when the player is in a buffering state
     */
    void onBuffering();

    /**
     * Fires when the player is ready
     */
    void onReady();
}
