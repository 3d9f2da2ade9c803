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
     * Set the controls that drive the player
     */
    void setControls(VideoControls view);

    /**
     * Add a listener to receive event notifications about video playback
     */
    void addListener(VideoPlaybackListener listener);

    /**
     * Stops sending playback events to a listener that was added with addListener.
     */
    void removeListener(VideoPlaybackListener listener);

    /**
     * Return the duration of the video in milliseconds
     */
    long getVideoDuration();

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
     * Start playback
     */
    void startPlayback();

    /**
     * Pause the playback
     */
    void pausePlayback();

    /**
     * Resume video playback
     */
    void resumePlayback();

    /**
     * Close the ad: press back in the hosting activity
     */
    void close();

    /**
     * Report the midpoint to the viewability tracker
     */
    void trackMidpoint();

    /**
     * Report the third quartile to the viewability tracker
     */
    void trackThirdQuartile();

    /**
     * Flag that defines if the player is muted.
     * @return
     *      True if the player is muted, false otherwise
     */
    boolean isMuted();

    /**
     * Flag that defines if the current playback is in play state.
     * @return
     *      True if the player is playing, false otherwise
     */
    boolean isPlaying();

    /**
     * Enable the controls and start their progress timer
     */
    void resumeControls();

    /**
     * Disable the controls and stop their progress timer
     */
    void pauseControls();

    /**
     * Release player and free-up resources
     */
    void destroy();

    /**
     * Mute the player
     */
    void mute();

    /**
     * Unmute the player
     */
    void unmute();

    /**
     * Report the first quartile to the viewability tracker
     */
    void trackFirstQuartile();
}
