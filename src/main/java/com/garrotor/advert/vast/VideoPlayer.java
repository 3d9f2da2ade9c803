package com.garrotor.advert.vast;

/**
 * Interface for the video player
 */
public interface VideoPlayer {
    /**
     * Seek to wanted position
     * @param msec - wanted position in milliseconds
     */
    void seekTo(long msec);

    /**
     * Set the source of the video
     */
    void setSource(VideoControls view);

    /**
     * Add a listener to receive event notifications about video playback
     */
    void addListener(VideoPlaybackListener listener);

    /**
     * Stops sending playback events to a listener that was added with addListener.
     */
    void removeListener(VideoPlaybackListener listener);

    /**
     * Return the position of the video in milliseconds
     */
    long getPosition();

    /**
     * Set a url to play
     */
    void setUrl(String url);

    /**
     * Define the mute state of the player
     * @param isMuted - flag that defines if the player must play sound and video or just video
     */
    void setMuted(boolean isMuted);

    /**
     * Return the video play time
     */
    long getPlaybackTime();

    /**
     * Prepare the player
     */
    void prepare();

    /**
     * Start playback
     */
    void play();

    /**
     * Pause the playback
     */
    void pause();

    /**
     * Stop playback, video will be reset
     */
    void stop();

    /**
     * Release player and free-up resources
     */
    void release();

    /**
     * Reset player, drop registered resources and listeners
     */
    void reset();

    /**
     * Flag that defines if the player is prepared and ready to play the media's configured for it.
     * @return
     *      True if the player is prepared and ready to play, false otherwise
     */
    boolean isPrepared();

    /**
     * Flag that defines if the current playback is in play state.
     * @return
     *      True if the player is playing, false otherwise
     */
    boolean isPlaying();

    /**
     * Resume video playback
     */
    void resume();

    /**
     * Resume video playback and start from the beginning the VAST
     */
    void replay();

    /**
     * Display player's controls.
     */
    void showControls();

    /**
     * Hide player's controls.
     */
    void hideControls();

    /**
     * Enter fullscreen from inline display state
     */
    void enterFullscreen();

    /**
     * Request exit fullscreen from fullscreen state
     */
    void exitFullscreen();
}
