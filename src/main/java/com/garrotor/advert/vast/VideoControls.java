package com.garrotor.advert.vast;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * Maps control-bar gestures onto the player's interface methods. Several of those methods are
 * named differently from what they do; the mappings here are what keep them consistent.
 */
final class VideoControls extends VideoControlsView {

    public VideoControls(Context context) {
        this(context, null, 0);
    }

    public VideoControls(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setController(ExtendedVideoPlayer player) {
        this.controller = player;
    }

    @Override
    void onResume() {
        if (controller != null) {
            // Position 0 means never started, so it calls prepare (start). Otherwise it calls
            // pause, which resumes in the player.
            if (controller.getPlaybackTime() == 0) {
                controller.prepare();
            } else {
                controller.pause();
            }
        }
    }

    @Override
    void onPause() {
        if (controller != null) {
            // On the player, play() pauses.
            controller.play();
        }
    }

    @Override
    void onCloseClicked() {
        if (controller != null) {
            controller.stop();
        }
    }

    @Override
    void onMute() {
        if (controller != null) {
            // On the player, hideControls() mutes and enterFullscreen() unmutes.
            controller.hideControls();
        }
    }

    @Override
    void onUnmute() {
        if (controller != null) {
            controller.enterFullscreen();
        }
    }

    @Override
    void onInfoClicked() {
        if (controller != null) {
            controller.startPlayback();
        }
    }

    @Override
    boolean isPlaying() {
        return controller != null && controller.isPlaying();
    }

    @Override
    boolean isMuted() {
        return controller != null && controller.isPrepared();
    }

    @Override
    long getCurrentPosition() {
        return controller != null ? controller.getPlaybackTime() : 0;
    }

    @Override
    long getDuration() {
        return controller != null ? controller.getPosition() : 0L;
    }

    private ExtendedVideoPlayer controller;
}
