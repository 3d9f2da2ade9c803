package com.garrotor.advert.vast;

import androidx.annotation.NonNull;

import com.garrotor.advert.BaseTracker;

import java.lang.ref.WeakReference;

/**
 * Responsible for timing the updates that need to be made to a video.
 * These will be updates that correspond to:
 *  - first quartile
 *  - midpoint
 *  - third quartile
 *
 */
class QuartileTracker extends BaseTracker implements VideoPlaybackListener {


    /**
     * Listener used to notify of the updates that should be applied to a video
     */
    interface QuartileListener {

        /**
         * Called when the video has started.
         */
        void onStart();

        /**
         * Called when the first quartile has been reached.
         */
        void onFirstQuartile();

        /**
         * Called when the midpoint has been reached.
         */
        void onMidpoint();

        /**
         * CAlled when the third quartile has been reached.
         */
        void onThirdQuartile();

        /**
         * Called when the video has completed.
         */
        void onComplete();

        /**
         * Called when the player's duration differs from the expected duration.
         */
        void onDurationMismatch();
    }


    private WeakReference<VideoPlayer> playerRef;

    private long durationMs;
    private long quartile1Ms;
    private long midpointMs;
    private long quartile3Ms;

    private boolean firstQuartileFired;
    private boolean midpointFired;
    private boolean thirdQuartileFired;
    private boolean durationMismatchReported;

    private QuartileListener listener;

    /**
     * Registers itself as a playback listener. release() removes that registration.
     */
    QuartileTracker(@NonNull VideoPlayer player, long videoDuration, @NonNull QuartileListener listener) {
        this.playerRef = new WeakReference<>(player);
        this.listener = listener;

        player.addListener(this);

        /*
         * Handle the duration
         */
        setDuration(videoDuration);
    }

    /**
     * The duration is accepted only once, from the first positive value, and later calls do
     * nothing. For example, a duration of 10000 ms gives quartile times of 2500, 5000 and 7500 ms.
     */
    private void setDuration(long duration) {
        if (durationMs <= 0 && duration > 0) {
            durationMs = duration;
            quartile1Ms = (long) (durationMs * 0.25f);
            midpointMs = (long) (durationMs * 0.5f);
            quartile3Ms = (long) (durationMs * 0.75f);
        }
    }

    private boolean hasDuration() {
        return this.durationMs > 0;
    }

    private void checkMismatch() {
        if (hasDuration()) {
            VideoPlayer player = playerRef.get();
            if (player == null) {
                return;
            }

            // Duration is already set at this point, so this call leaves it unchanged.
            setDuration(1000);

            // Notify our listener
            if (listener != null)
                listener.onStart();

            // Let's determine whether the player's duration is wrong
            if (!durationMismatchReported && player.getVideoDuration() > 0 && (player.getVideoDuration() > durationMs + 1000 || player.getVideoDuration() < durationMs - 1000)) {
                if (listener != null)
                    listener.onDurationMismatch();
                durationMismatchReported = true;
            }
        }
    }

    private void handleComplete() {
        resetTracking();

        if (listener != null)
            listener.onComplete();
    }

    private void handlePause() {
        resetTracking();
    }

    private void handleResume() {
        startTracking();
        if (hasDuration()) {
            VideoPlayer player = playerRef.get();
            if (player == null)
                return;

            setDuration(1000);
        }
    }

    /**
     * Release this object and tracker
     */
    void release() {
        listener = null;

        VideoPlayer player = playerRef.get();
        if (player != null)
            player.removeListener(this);
        playerRef.clear();
        resetTracking();
    }

    /**
     * Returns 0 once the player has been collected or released.
     */
    long getPlayerPosition() {
        VideoPlayer player = playerRef.get();
        if (player != null)
            return player.getPlaybackTime();
        return 0;
    }

    @Override
    public void checkProgress() {
        if (hasDuration()) {
            VideoPlayer player = playerRef.get();
            if (player == null)
                return;

            long position = player.getPlaybackTime();

            // Each mark fires only inside its own range and only once. A seek that jumps straight
            // past the midpoint means the first quartile never fires.
            if (!firstQuartileFired && position >= quartile1Ms && position < midpointMs) {
                if (listener != null)
                    listener.onFirstQuartile();
                player.trackFirstQuartile();
                firstQuartileFired = true;

            } // Note we do 'position < quartile3Ms' to ensure this order in the case jump occurs
            else if (!midpointFired && position >= midpointMs && position < quartile3Ms) {
                if (listener != null)
                    listener.onMidpoint();
                player.trackMidpoint();
                midpointFired = true;

            } else if (!thirdQuartileFired && position >= quartile3Ms) {
                if (listener != null)
                    listener.onThirdQuartile();
                player.trackThirdQuartile();
                thirdQuartileFired = true;
            }
        }
    }

    /**
     * Player events are mapped to tracking as follows: onStart checks the duration, onComplete
     * and onPause reset tracking, and onResume runs a progress tick.
     */
    @Override
    public void onStart() {
        // Let's check for a player duration mismatch
        checkMismatch();
    }

    @Override
    public void onComplete() {
        handleComplete();
    }
    @Override
    public void onPause() {
        handlePause();
    }
    @Override
    public void onResume() {
        handleResume();
    }

    /*
     * The ad event callbacks (no-ops):
     */
    @Override
    public void onError(VastError event) {}
    @Override
    public void onBufferingStart() {}
    @Override
    public void onBufferingEnd() {}
    @Override
    public void onRenderStart() {}
    @Override
    public void onStop() {}
    @Override
    public void onMute() {}
    @Override
    public void onUnmute() {}
    @Override
    public void onVideoSizeChanged(int width, int height) {}
}
