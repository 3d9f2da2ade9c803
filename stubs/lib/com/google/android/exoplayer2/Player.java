// Stand-in for ExoPlayer's Player (ExoPlayer is not served by any registry): the playback states, the listener
// interface and the calls a player answers.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface Player {

    /** Nothing to play: not prepared yet, stopped, or failed. */
    int STATE_IDLE = 1;
    /** Prepared, but the media is not loaded yet. */
    int STATE_BUFFERING = 2;
    /** Able to play from the current position; it plays while playWhenReady is set. */
    int STATE_READY = 3;
    /** Played to the end of the media. */
    int STATE_ENDED = 4;

    /**
     * Called on the player's looper.
     */
    interface EventListener {

        void onTimelineChanged(Timeline timeline, Object manifest, int reason);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onRepeatModeChanged(int repeatMode);

        void onShuffleModeEnabledChanged(boolean shuffleModeEnabled);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity(int reason);

        void onPlaybackParametersChanged(PlaybackParameters playbackParameters);

        void onSeekProcessed();
    }

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    void stop();

    void release();

    long getDuration();

    long getCurrentPosition();
}
