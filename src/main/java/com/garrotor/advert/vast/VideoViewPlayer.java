/*
 * Plays a video in a VideoView and turns every playback change into a numeric event code, for
 * example 3 for start, 6 for pause and 13 for a volume change. A private PlayerListener receives
 * the MediaPlayer callbacks and calls notifyEvent, notifyError, notifyVolume or notifyVideoSize.
 * dispatchEvent then delivers each code to the weakly held VideoPlaybackListeners and afterwards
 * to the AdTracker. playbackState gates startPlayback, pausePlayback, resumePlayback and
 * resetPlayback, and setUrl must run before startPlayback has any effect. When the surface is
 * destroyed, a black cover is drawn over the view until playback has moved on by more than a
 * second after rendering starts again.
 */
package com.garrotor.advert.vast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import com.garrotor.advert.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A {@link VideoView} based player that reports its playback events to listeners and to the ad tracker.
 */
class VideoViewPlayer extends VideoView implements AdTracker.MediaPlayerSource, CoverListener, ExtendedVideoPlayer, TrackingUrlListener {
    /**
     * Playback states held in playbackState. Only startPlayback, pausePlayback, resumePlayback and
     * resetPlayback move between them.
     */
    private static final int STOPPED = 0;
    private static final int PAUSED = 1;
    private static final int PLAYING = 2;

    /**
     * List of {@link VideoPlaybackListener}s that have been added.  The listeners are only held weakly.
     */
    private List<WeakReference<VideoPlaybackListener>> listeners = new ArrayList<>();

    /**
     * Written by pausePlayback and read by resumePlayback, which seeks to it and then sets it back
     * to 0.
     */
    private long savedPosition = 0;
    /**
     * Set by setUrl. Until it is true, startPlayback does nothing.
     */
    private boolean started;
    /**
     * Starts as true, so onPrepared mutes a fresh player unless setMuted(false) runs first.
     * isMuted only falls back to this value when no overlay exists.
     */
    private boolean muted = true;

    private VideoControls controls;

    private PlayerListener listener;

    /**
     * Empty until onPrepared stores the prepared MediaPlayer, so getMediaPlayer returns null
     * before preparation.
     */
    private WeakReference<MediaPlayer> playerRef;

    /**
     * Created during construction and receives every event code after the listeners do. It is set
     * to null by releasePlayer.
     */
    private AdTracker tracker;

    /**
     * Overwritten from the SDK player settings in initialize. It is handed to the controls at the
     * first render start.
     */
    private long controlsTimeout = 5000;

    // This is for the mute/unmute button
    private VolumeController<VideoViewPlayer> overlay;

    /**
     * Holds one of STOPPED, PAUSED or PLAYING.
     */
    private int playbackState = 0;

    private SurfaceCallback surfaceCallback;
    /**
     * The playback position recorded when the cover was shown. pollPlayback compares against it.
     */
    private long lastPosition = 0;
    private Paint backgroundPaint;

    public VideoViewPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public VideoViewPlayer(Context context) {
        this(context, null, 0);
    }

    /**
     * Runs from the constructor. The callbacks are registered through super because this class's
     * own setOn...Listener overrides throw.
     */
    private void initialize() {
        tracker = createTracker();
        overlay = new VolumeController<>(getContext(), this);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setStyle(Paint.Style.FILL);

        surfaceCallback = new SurfaceCallback(this);
        SurfaceHolder holder = getHolder();
        if (holder != null)
            holder.addCallback(surfaceCallback);

        // Retrieve the current skip offset
        controlsTimeout = SdkAccessor.getSdkSettings().getPlayerSettings().getHideControlsAfter();
        // The PlayerListener must exist before it is registered on the VideoView below.
        listener = new PlayerListener(this);
        playbackState = STOPPED;
        super.setOnCompletionListener(listener);
        super.setOnErrorListener(listener);
        super.setOnPreparedListener(listener);
        // Below API 17 the info listener is set directly on the MediaPlayer in onPrepared instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            super.setOnInfoListener(listener);
    }

    @Override
    public void setCoverShown(final boolean shown) {
        // The change is posted to a Handler on the calling thread's looper, so it runs after the
        // current callback returns. When shown, it records the current position and lets onDraw
        // paint the black fill. When hidden, it stops drawing. Any exception thrown while doing
        // this is swallowed.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (shown) {
                        lastPosition = getPlaybackTime();
                        setWillNotDraw(false);
                        invalidate();
                    } else {
                        setWillNotDraw(true);
                    }
                } catch (Throwable t) {
                }
            }
        });
    }

    /**
     * Checks again every second until playback has moved more than 1000 ms past lastPosition, then
     * stops the black fill. For example, with lastPosition at 4000 the fill clears at the first
     * check after 5000. Once releasePlayer has run, the checks stop.
     */
    private void pollPlayback() {
        if (getPlaybackTime() > lastPosition + 1000) {
            setCoverShown(false);
        } else if (listener != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pollPlayback();
                }
            }, 1000);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs only while setWillNotDraw(false) is in force, which setCoverShown(true) sets. The
        // black rectangle is painted under whatever the superclass draws.
        canvas.drawRect(0f, 0f, getWidth(), getHeight(), backgroundPaint);
        super.onDraw(canvas);
    }

    /**
     * Tears the player down in an order that matters. Nulling listener ends any pollPlayback loop.
     * Clearing listeners before resetPlayback means the stop event 4 reaches only the tracker. The
     * tracker is released last, so it still receives that stop event.
     */
    public void releasePlayer() {
        SurfaceHolder holder = getHolder();
        if (holder != null && surfaceCallback != null) {
            holder.removeCallback(surfaceCallback);
        }
        surfaceCallback = null;
        listener = null;
        listeners.clear();

        // Clear out what ever listener has been added to video player
        super.setOnCompletionListener(null);
        super.setOnErrorListener(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            super.setOnInfoListener(null);
        else
            super.setOnPreparedListener(listener);

        if (overlay != null) {
            overlay.release();
            overlay = null;
        }

        resetPlayback();

        // Null if the video was never prepared or the weak reference has been cleared.
        MediaPlayer player = getMediaPlayer();
        if (player != null)
            player.release();

        if (tracker != null) {
            tracker.release();
            tracker = null;
        }
    }

    @Override
    public void setUrl(String url) {
        // If building a URI throws, the raw string is passed as a path. started is set either way.
        try {
            setVideoURI(Uri.parse(url));
        } catch (Throwable t) {
            setVideoPath(url);
        }

        started = true;
    }

    @Override
    public void startPlayback() {
        // Requires setUrl first. The start event 3 is raised only when leaving STOPPED. Starting
        // from PAUSED through this method restarts without raising an event or seeking to
        // savedPosition.
        if (started && playbackState != PLAYING) {
            super.start();
            if (playbackState == STOPPED)
                notifyEvent(3);
            playbackState = PLAYING;
        }
    }

    private void resetPlayback() {
        // Only acts when not STOPPED, so a repeated call or a call on a never-started player sends
        // no second stop event.
        if (playbackState != STOPPED) {
            notifyEvent(4);
            playbackState = STOPPED;
            super.stopPlayback();
        }
    }

    @Override
    public void pausePlayback() {
        // Acts only while PLAYING. It raises event 6, pauses, and saves the position so that
        // resumePlayback() can seek back to it.
        if (playbackState == PLAYING) {
            notifyEvent(6);
            playbackState = PAUSED;
            savedPosition = getPlaybackTime();
            super.pause();
        }
    }

    @Override
    public void resumePlayback() {
        // Acts from STOPPED as well as from PAUSED. The resume event 7 is sent before the seek and
        // start, so a QuartileTracker's onResume runs before playback restarts.
        if (playbackState != PLAYING) {
            playbackState = PLAYING;
            notifyEvent(7);
            seekTo(savedPosition);
            super.start();
            // Cleared so that a later resume without an intervening pause seeks to 0.
            savedPosition = 0;
        }
    }


    @Override
    public void close() {
        // Closes the screen only when the view is hosted directly by an Activity. With any other
        // Context this does nothing.
        Context context = getContext();
        if (context instanceof Activity)
            ((Activity) context).onBackPressed();
    }

    @Override
    public boolean isPlaying() {
        return playbackState == PLAYING;
    }

    @Override
    public boolean isMuted() {
        // Before an overlay exists, or after it has been released, the stored muted value is
        // returned instead.
        return overlay != null ? overlay.isMuted() : muted;
    }

    // ---- Seeking ----

    @Override
    public void seekTo(long position) {
        // VideoView seeks in int milliseconds, so the long position is narrowed with a cast.
        super.seekTo((int) position);
    }

    @Override
    public long getPlaybackTime() {
        return super.getCurrentPosition();
    }

    @Override
    public void setVolume(float volume, int streamVolume, @Nullable Boolean muted) {
        // Does nothing before the player is prepared. A non-null muted records the flag and sends
        // event 10 or 11. A null muted sends event 13, which carries the volume to the tracker's
        // trackAt.
        MediaPlayer player = getMediaPlayer();
        if (player != null) {
            player.setVolume(volume, volume);
            if (muted != null) {
                this.muted = muted;
                notifyEvent(muted ? 10 : 11);
            } else {
                notifyVolume(volume);
            }
        }
    }

    @Override
    public void showMuteIcon() {
        if (controls != null)
            controls.showMuteIcon();
    }

    @Override
    public void showUnmuteIcon() {
        if (controls != null)
            controls.showUnmuteIcon();
    }

    /**
     * Return the duration of the video
     *
     * @return duration of the video
     */
    @Override
    public long getVideoDuration() {
        return super.getDuration();
    }

    @Override
    public void resumeControls() {
        if (controls != null)
            controls.resume();
    }

    @Override
    public void pauseControls() {
        if (controls != null)
            controls.pause();
    }

    @Override
    public void addListener(VideoPlaybackListener l) {
        // Every call adds a new entry, so the same listener added twice is notified twice.
        if (l != null)
            listeners.add(new WeakReference<>(l));
    }

    @Override
    public void removeListener(VideoPlaybackListener l) {
        // Removes only the first entry that holds l. The break ends the loop right after the list
        // is modified, so iteration never continues over the changed list.
        if (l != null) {
            for (WeakReference<VideoPlaybackListener> listenerHolder : listeners) {
                if (listenerHolder != null && listenerHolder.get() != null && listenerHolder.get() == l) {
                    listeners.remove(listenerHolder);
                    listenerHolder.clear();
                    break;
                }
            }
        }
    }

    @Override
    public void clickThrough() {
        // Only listeners that are also VastEventHandlers receive the click-through.
        if (listeners != null) {
            for (WeakReference<VideoPlaybackListener> listenerRef : listeners) {
                if (listenerRef != null) {
                    VideoPlaybackListener l = listenerRef.get();
                    if (l instanceof VastEventHandler)
                        ((VastEventHandler) l).onClickThrough();
                }
            }
        }
    }

    @Override
    public void setControls(VideoControls controller) {
        // The controller must not be null, because it is called back immediately to register this
        // player.
        controls = controller;
        controls.setController(this);
    }

    @Override
    public void destroy() {
        // Stops playback through VideoView first. releasePlayer then detaches everything and
        // releases the MediaPlayer.
        stopPlayback();
        releasePlayer(); // Release this player such that it will not continue to give off events
    }

    @Override
    public void mute() {
        if (overlay != null)
            overlay.mute();
    }

    @Override
    public void unmute() {
        if (overlay != null)
            overlay.unmute();
    }

    @Override
    public void trackFirstQuartile() {
        // The quartile codes 14, 15 and 16 go straight to the tracker and bypass the listeners.
        // These methods are called by QuartileTracker.checkProgress.
        if (tracker != null)
            tracker.trackProgress(14);
    }

    @Override
    public void trackMidpoint() {
        if (tracker != null)
            tracker.trackProgress(15);
    }

    @Override
    public void trackThirdQuartile() {
        if (tracker != null)
            tracker.trackProgress(16);
    }

    @Override
    public void setMuted(boolean vol) {
        this.muted = vol;
    }

    @Override
    public void onTrackingUrls(List<String> urlStrings) {
        if (tracker != null)
            tracker.setCategories(urlStrings);
    }

    /**
     * Lets the overlay handle the key first.
     *
     * @param keyCode the code of the key pressed
     * @param event   the key event that happened
     * @return the overlay's result if it handled the key, else the default handling
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (overlay != null) {
            // A null result means the overlay did not handle the key, so default VideoView
            // handling applies.
            Boolean handled = overlay.onKeyEvent(keyCode);
            if (handled != null)
                return handled;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * PlayerListener owns all four MediaPlayer callbacks. Outside code cannot replace them, and
     * initialize registers them through super.
     */
    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        // The player's listeners are managed internally
        throw new UnsupportedOperationException();
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        throw new UnsupportedOperationException();
    }

    void notifyEvent(int eventMask) {
        // Sends a code that carries no payload. With a null volume, the tracker receives it
        // through trackProgress.
        dispatchEvent(eventMask, null, null, null, null, null);
    }

    void notifyError(int what, int extra) {
        // The what and extra values are turned into a VAST error code in VastError. For example,
        // an extra of MEDIA_ERROR_TIMED_OUT gives 402.
        dispatchEvent(2, what, extra, null, null, null);
    }

    void notifyVolume(float vol) {
        dispatchEvent(13, null, null, null, null, vol);
    }

    void notifyVideoSize(int width, int height) {
        dispatchEvent(12, null, null, width, height, null);
    }

    // Event codes are shared with the tracker
    @SuppressLint("SwitchIntDef")
    private void dispatchEvent(int eventMask, @Nullable Integer error1, @Nullable Integer error2, @Nullable Integer dimension1, @Nullable Integer dimension2, @Nullable Float volume) {
        // Iterates over a copy, so a listener may add or remove listeners from inside its
        // callback. Cleared weak references are skipped. Codes 0 and 13 have no listener case and
        // reach only the tracker.
        if (listeners != null) {
            for (WeakReference<VideoPlaybackListener> listenerRef : new ArrayList<>(listeners)) {
                if (listenerRef != null) {
                    VideoPlaybackListener l = listenerRef.get();
                    if (l != null) {
                        switch (eventMask) {
                            case 1:
                                l.onComplete();
                                break;
                            case 2:
                                // An error is only delivered when both of its values are present,
                                // and only notifyError supplies them.
                                if (error1 != null && error2 != null)
                                    l.onError(new VastError(error1, error2));
                                break;
                            case 3:
                                l.onStart();
                                break;
                            case 4:
                                l.onStop();
                                break;
                            case 5:
                                l.onRenderStart();
                                break;
                            case 6:
                                l.onPause();
                                break;
                            case 7:
                                l.onResume();
                                break;
                            case 8:
                                l.onBufferingStart();
                                break;
                            case 9:
                                l.onBufferingEnd();
                                break;
                            case 10:
                                l.onMute();
                                break;
                            case 11:
                                l.onUnmute();
                                break;
                            case 12:
                                if (dimension1 != null && dimension2 != null)
                                    l.onVideoSizeChanged(dimension1, dimension2);
                                break;
                        }
                    }
                }
            }
        }

        // Runs after all the listeners. Only a volume event carries a volume, and it goes to
        // trackAt; every other code goes to trackProgress.
        if (tracker != null) {
            if (volume != null)
                tracker.trackAt(eventMask, volume);
            else
                tracker.trackProgress(eventMask);
        }
    }

    private void setPlayer(MediaPlayer player) {
        playerRef = new WeakReference<>(player);
    }

    /**
     * Return the {@link MediaPlayer} if available.
     *
     * @return the {@link MediaPlayer} if it is created and available.
     */
    @Override
    @Nullable
    public MediaPlayer getMediaPlayer() {
        return playerRef != null && playerRef.get() != null ? playerRef.get() : null;
    }


    /**
     * Return the tracker that should be used with this player.
     *
     * @return A tracker, or null if none is available.
     */
    @Nullable
    public AdTracker createTracker() {
        // Called from initialize while the view is still being constructed.
        return AdTracker.createTracker(this);
    }

    /**
     * Holds its CoverListener weakly. When the surface is destroyed it asks the player to draw the
     * black cover.
     */
    static class SurfaceCallback extends WeakHolder<CoverListener> implements SurfaceHolder.Callback {
        SurfaceCallback(CoverListener coverListener) {
            super(coverListener);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            CoverListener player = reference.get();
            if (player != null) {
                player.setCoverShown(true);
            }
        }
    }

    private static class PlayerListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener {
        /**
         * Becomes true on the first render start. Later render starts poll playback to remove the
         * cover.
         */
        private boolean renderStarted;
        private WeakReference<VideoViewPlayer> playerRef;

        PlayerListener(VideoViewPlayer player) {
            playerRef = new WeakReference<>(player);
        }

        private VideoViewPlayer getPlayer() {
            return playerRef.get();
        }

        // ---- completion listener ----

        @Override
        public void onCompletion(MediaPlayer mp) {
            VideoViewPlayer player = getPlayer();
            if (player != null)
                player.notifyEvent(1);
        }

        // ---- information listener (for playback events) ----


        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            VideoViewPlayer player = getPlayer();

            // Always returns true, whatever the value of what.
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    if (player != null)
                        player.notifyEvent(8);
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    if (player != null)
                        player.notifyEvent(9);
                    // Before API 17 there is no rendering-start info, so the end of buffering is
                    // treated as the render start.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
                        handleRenderStart();
                    break;
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        handleRenderStart();
                    }
                    break;
            }

            return true;
        }

        /**
         * The first call starts the controls with the duration, the hide timeout and the muted
         * flag, then sends event 5. A later call follows a surface loss: with the cover recorded
         * at 4000 ms, polling clears it once playback passes 5000 ms.
         */
        private void handleRenderStart() {
            if (!renderStarted) {
                VideoViewPlayer player = getPlayer();
                if (player != null) {
                    if (player.controls != null)
                        player.controls.startPlayback(player.getVideoDuration(), player.controlsTimeout, player.muted);
                    else
                        Logger.log("NativeVideoPlayer - RENDER START - No player controls to initialize!");
                    player.notifyEvent(5);
                }
                renderStarted = true;
            } else {
                VideoViewPlayer player = getPlayer();
                if (player != null) {
                    player.pollPlayback();
                }
            }
        }

        // ---- error listener ----

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            VideoViewPlayer player = getPlayer();
            if (player != null) {
                // The error is reported before close() calls the Activity's onBackPressed.
                // Returning true keeps the MediaPlayer from also calling the completion listener.
                player.notifyError(what, extra);
                // The error is reported before close() closes the host Activity. Returning true
                // keeps the MediaPlayer from also calling the completion listener.
                player.close();
            }
            return true;
        }

        // ---- prepared listener ----

        @Override
        public void onPrepared(MediaPlayer mp) {
            VideoViewPlayer player = getPlayer();
            if (player != null) {
                // Stored first, so that getMediaPlayer is non-null for the setVolume call below.
                player.setPlayer(mp);

                // Code 0 reaches only the tracker; no listener callback exists for it.
                player.notifyEvent(0);

                // When muted is set, playback starts at volume 0 and the muted event 10 is
                // reported.
                if (player.muted)
                    player.setVolume(0f, 0, true);

                // A known size is reported at once. Otherwise the size is reported later through
                // onVideoSizeChanged.
                if (mp.getVideoWidth() > 0 && mp.getVideoHeight() > 0)
                    player.notifyVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
                else
                    mp.setOnVideoSizeChangedListener(this);
            }
            // Attaches the info listener on older APIs, where initialize could not register it on
            // the VideoView.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mp.setOnInfoListener(this);
            }
        }

        // ---- video size changed listener ----

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            VideoViewPlayer player = getPlayer();
            if (player != null)
                player.notifyVideoSize(width, height);
        }
    }
}
