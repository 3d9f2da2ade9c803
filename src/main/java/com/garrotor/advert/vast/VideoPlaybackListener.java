package com.garrotor.advert.vast;

/**
 * Interface for the video player listener
 */
public interface VideoPlaybackListener {
    /**
     * Fires with the width and height of the video
     */
    void onVideoSizeChanged(int width, int height);

    /**
     * Fires when the ad asset failed to load properly or played
     */
    void onError(VastError error);

    /**
     * Fires when the player starts buffering
     */
    void onBufferingStart();

    /**
     * Fires when the player stops buffering
     */
    void onBufferingEnd();

    /**
     * Fires at the start of the playback
     */
    void onStart();

    /**
     * Fires when the playback reaches the end
     */
    void onComplete();

    /**
     * Fires when the playback is paused
     */
    void onPause();

    /**
     * Fires when the first frame is rendered
     */
    void onRenderStart();

    /**
     * Fires when the playback is stopped
     */
    void onStop();

    /**
     * Fires when the playback was paused and now it resumed
     */
    void onResume();

    /**
     * Fires when the user muted the audio
     */
    void onMute();

    /**
     * Fires when the user un-muted the audio
     */
    void onUnmute();
}
