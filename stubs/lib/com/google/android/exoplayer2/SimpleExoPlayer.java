// Stand-in for ExoPlayer's SimpleExoPlayer (ExoPlayer is not served by any registry): a player that decodes nothing
// but moves through the states on its own clock, on the looper of the thread that made it. prepare goes to BUFFERING
// while a loader thread opens the media (an error there ends in IDLE and onPlayerError), then to READY. While READY
// with playWhenReady set, the position runs with real time (SystemClock.uptimeMillis) and at the media's duration
// (see ProgressiveMediaSource) the player goes to ENDED. Listeners are called later on that looper.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {

    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endOfMedia = new Runnable() {
        @Override
        public void run() {
            positionMs = durationMs;
            setState(STATE_ENDED);
        }
    };

    private ProgressiveMediaSource mediaSource;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean loading;
    private long durationMs = C.TIME_UNSET;
    /** The position at positionTime; while playing it runs on from there. */
    private long positionMs;
    private long positionTime;
    /** Counts prepares and stops, so a loader that finishes after either is ignored. */
    private int loadCount;

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * The surface is ignored here, unlike ExoPlayer, which renders video onto it.
     */
    public void setVideoSurfaceView(SurfaceView surfaceView) {
    }

    @Override
    public void prepare(final ProgressiveMediaSource mediaSource) {
        final int load = ++loadCount;
        handler.removeCallbacks(endOfMedia);
        this.mediaSource = mediaSource;
        durationMs = C.TIME_UNSET;
        positionMs = 0;
        positionTime = SystemClock.uptimeMillis();
        setState(STATE_BUFFERING);
        setLoading(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                IOException error = null;
                try {
                    mediaSource.load();
                } catch (IOException e) {
                    error = e;
                }
                final IOException result = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (load == loadCount) {
                            loaded(result);
                        }
                    }
                });
            }
        }, "ExoPlayer:Loader").start();
    }

    private void loaded(IOException error) {
        setLoading(false);
        if (error != null) {
            setState(STATE_IDLE);
            final ExoPlaybackException playbackError = new ExoPlaybackException(error);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (EventListener listener : listeners) {
                        listener.onPlayerError(playbackError);
                    }
                }
            });
            return;
        }
        durationMs = mediaSource.getDurationMs();
        positionMs = Math.min(positionMs, durationMs);
        positionTime = SystemClock.uptimeMillis();
        // Here no onTimelineChanged or onTracksChanged is ever sent, unlike ExoPlayer after a
        // prepare.
        setState(STATE_READY);
        scheduleEnd();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            positionMs = getCurrentPosition();
            positionTime = SystemClock.uptimeMillis();
            this.playWhenReady = playWhenReady;
            scheduleEnd();
            notifyState();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * Seeking back from the end makes the player READY again.
     */
    @Override
    public void seekTo(long positionMs) {
        positionMs = Math.max(0, positionMs);
        this.positionMs = durationMs != C.TIME_UNSET ? Math.min(positionMs, durationMs) : positionMs;
        positionTime = SystemClock.uptimeMillis();
        if (state == STATE_ENDED && this.positionMs < durationMs) {
            setState(STATE_READY);
        }
        scheduleEnd();
        // Here only onSeekProcessed is sent; ExoPlayer also reports onPositionDiscontinuity for a
        // seek.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onSeekProcessed();
                }
            }
        });
    }

    /**
     * Goes to IDLE and drops a load in progress; the position is kept.
     */
    @Override
    public void stop() {
        positionMs = getCurrentPosition();
        loadCount++;
        handler.removeCallbacks(endOfMedia);
        setLoading(false);
        setState(STATE_IDLE);
    }

    /**
     * Stops without telling the listeners anything more.
     */
    @Override
    public void release() {
        stop();
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        if (state == STATE_READY && playWhenReady) {
            return Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - positionTime);
        }
        return positionMs;
    }

    /**
     * The volume is ignored here, unlike ExoPlayer, which scales the audio output by it.
     */
    public void setVolume(float volume) {
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endOfMedia);
        if (state == STATE_READY && playWhenReady) {
            handler.postDelayed(endOfMedia, Math.max(0, durationMs - positionMs));
        }
    }

    private void setState(int state) {
        if (this.state != state) {
            this.state = state;
            notifyState();
        }
    }

    private void notifyState() {
        final boolean playWhenReady = this.playWhenReady;
        final int state = this.state;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, state);
                }
            }
        });
    }

    private void setLoading(final boolean loading) {
        if (this.loading != loading) {
            this.loading = loading;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (EventListener listener : listeners) {
                        listener.onLoadingChanged(loading);
                    }
                }
            });
        }
    }
}
