/*
 * Forwards each control action to the ExtendedVideoPlayer given to setController, and reads play
 * state, mute state, position and duration from it; NativeVideoPlayer.setControls makes that link.
 * Until a controller is set, every action does nothing.
 */
package com.garrotor.advert.vast;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * Maps control-bar gestures onto the player's interface methods.
 */
final class VideoControls extends VideoControlsView {

    public VideoControls(Context context) {
        this(context, null, 0);
    }

    public VideoControls(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * There is no null check, so passing null disconnects the controls and turns every action into
     * a no-op.
     */
    public void setController(ExtendedVideoPlayer player) {
        this.controller = player;
    }

    @Override
    void onResume() {
        if (controller != null) {
            // Position 0 means never started, so it starts playback. Otherwise it resumes it.
            if (controller.getPlaybackTime() == 0) {
                controller.startPlayback();
            } else {
                controller.resumePlayback();
            }
        }
    }

    @Override
    void onPause() {
        if (controller != null) {
            controller.pausePlayback();
        }
    }

    @Override
    void onCloseClicked() {
        if (controller != null) {
            controller.close();
        }
    }

    @Override
    void onMute() {
        if (controller != null) {
            controller.mute();
        }
    }

    @Override
    void onUnmute() {
        if (controller != null) {
            controller.unmute();
        }
    }

    @Override
    void onInfoClicked() {
        if (controller != null) {
            controller.clickThrough();
        }
    }

    /**
     * The queries return false or 0 while no controller is set.
     */
    @Override
    boolean isPlaying() {
        return controller != null && controller.isPlaying();
    }

    @Override
    boolean isMuted() {
        return controller != null && controller.isMuted();
    }

    @Override
    long getCurrentPosition() {
        return controller != null ? controller.getPlaybackTime() : 0;
    }

    @Override
    long getDuration() {
        return controller != null ? controller.getVideoDuration() : 0L;
    }

    private ExtendedVideoPlayer controller;
}
