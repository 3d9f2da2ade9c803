/*
 * Plays one video ad in an ExoPlayer-backed PlayerView and turns player state changes and control
 * calls into integer action codes. dispatchEvent sends each code to weakly held
 * VideoPlaybackListeners and then to an AdTracker, which also receives the quartile calls and
 * tracking categories. setUrl must prepare the source before startPlayback does anything; after
 * that, playbackState (not started, paused, playing) and savedPosition drive pause and resume, and
 * releasePlayer or destroy tears everything down. Key presses reach a VolumeController, through an
 * unhandled-key listener on API 28 and up and through onKeyEventPassed; below API 21 the video
 * renders into a PlayerSurfaceView child that can show a black cover.
 */
package com.garrotor.advert.vast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.garrotor.advert.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class NativeVideoPlayer extends PlayerView implements AdTracker.PositionSource, KeyEventListener, ExtendedVideoPlayer, TrackingUrlListener {

    private SimpleExoPlayer player;
    /**
     * Listeners are held weakly, so each one must be strongly referenced elsewhere to keep getting
     * events; the same listener can appear more than once.
     */
    private List<WeakReference<VideoPlaybackListener>> listeners = new ArrayList<>();
    private AdTracker vastController;
    private VideoViewPlayer.SurfaceCallback surfaceCallback;
    private PlayerSurfaceView surfaceView;
    /**
     * Playback time captured by pausePlayback; resumePlayback seeks back to it and then resets it
     * to 0.
     */
    private long savedPosition = 0;
    private PlayerEventListener playerListener;
    private boolean prepared;
    /**
     * Receives key presses and mute or unmute requests; releasePlayer sets it to null, after which
     * those calls are ignored and isMuted falls back to the muted field.
     */
    @Nullable
    private VolumeController<NativeVideoPlayer> controlsManager;
    /**
     * Starts true; every STATE_READY reads it to zero the volume, and the controls receive it at
     * render start.
     */
    private boolean muted = true;

    /**
     * The 5000 default is replaced in initPlayer by the player settings value before onRenderStart
     * reads it.
     */
    private long controlsTimeout = 5000;

    private VideoControls controls;
    /**
     * Stays null below API 28; it is declared as Object and cast back when it is added and
     * removed.
     */
    private Object keyListener;

    public NativeVideoPlayer(Context context) {
        super(context);
        initPlayer();
    }

    /**
     * Builds the AdTracker, the volume controller, the optional key listener and an ExoPlayer with
     * an adaptive track selector, attaches the event listener and binds the player to this view;
     * below API 21 it also adds a PlayerSurfaceView child for the video.
     */
    private void initPlayer() {
        vastController = createVastController();
        controlsManager = new VolumeController<>(getContext(), this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // With API >= 28, we can use a callback to watch for all buttons that have not been consumed by the app/controls
            keyListener = new View.OnUnhandledKeyEventListener() {
                @Override
                public boolean onUnhandledKeyEvent(View v, KeyEvent event) {
                    if (controlsManager != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                        Boolean consumed = controlsManager.onKeyEvent(event.getKeyCode());
                        // A null result from the volume controller counts as not consumed.
                        return consumed == null ? false : consumed;
                    }
                    return false;
                }
            };
            addOnUnhandledKeyEventListener((View.OnUnhandledKeyEventListener) keyListener);
        }
        controlsTimeout = SdkAccessor.getSdkSettings().getPlayerSettings().getHideControlsAfter();
        playerListener = new PlayerEventListener(this);
        playbackState = 0;

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
            new AdaptiveTrackSelection.Factory(bandwidthMeter);

        DefaultTrackSelector trackSelector =
            new DefaultTrackSelector(videoTrackSelectionFactory);

        player = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector);
        // Keeps PlayerView from showing its own controller on its own; VideoControls attached
        // through setControls provides the controls instead.
        setControllerAutoShow(false);
        player.addListener(playerListener);
        // Below API 21 the video draws into the PlayerSurfaceView child, whose SurfaceCallback is
        // removed again in releasePlayer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            surfaceView = new PlayerSurfaceView(this);
            SurfaceHolder holder = surfaceView.getHolder();
            if (holder != null) {
                surfaceCallback = new VideoViewPlayer.SurfaceCallback(surfaceView);
                holder.addCallback(surfaceCallback);
            }

            addView(surfaceView);
            player.setVideoSurfaceView(surfaceView);
        }

        setPlayer(player);
    }

    // 0 = not started, 1 = paused, 2 = playing
    private int playbackState = 0;

    /**
     * Sends onStop (code 4) only if playback had started or been paused, then returns to not
     * started, so repeated calls send a single stop.
     */
    private void resetPlaybackState() {
        if (playbackState != 0) {
            notifyListeners(4);
            playbackState = 0;
        }
    }

    /**
     * Teardown unhooks the surface callback and key listener, drops all listeners, releases the
     * volume controller, stops and releases ExoPlayer, releases the tracker and nulls the event
     * listener, which also ends waitForSurfaceFrame polling. The listeners are cleared before
     * resetPlaybackState runs, so its onStop reaches only the tracker.
     */
    public void releasePlayer() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            SurfaceHolder holder = surfaceView.getHolder();
            if (holder != null && surfaceCallback != null) {
                holder.removeCallback(surfaceCallback);
            }
            surfaceCallback = null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && keyListener != null) {
                removeOnUnhandledKeyEventListener((View.OnUnhandledKeyEventListener) keyListener);
        }
        listeners.clear();
        if (controlsManager != null) {
            controlsManager.release();
            controlsManager = null;
        }
        if (player != null) {
            resetPlaybackState();
            player.stop();
            player.release();
            player.removeListener(playerListener);
        }
        if (vastController != null) {
            vastController.release();
            vastController = null;
        }
        playerListener = null;
    }

    /**
     * Polls every 1000 ms until playback is more than one second past the position recorded when
     * the black overlay was shown, then removes the overlay. For example, with 3000 recorded, the
     * overlay lifts at the first check after 4000. Once releasePlayer has run, the checks stop.
     */
    private void waitForSurfaceFrame() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && surfaceView != null) {
            if (getPlaybackTime() > surfaceView.getRenderedPosition() + 1000) {
                surfaceView.setCoverShown(false);
            } else if (playerListener != null) {
                // new Handler() binds to the calling thread's looper, so every retry runs on the
                // thread that made the first call.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        waitForSurfaceFrame();
                    }
                }, 1000);
            }
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false without calling super, so PlayerView's own touch handling never runs and
        // the event is not consumed here.
        return false;
    }

    /**
     * Triggers the click-through path (click tracking URLs and browser) on every VastEventHandler
     * listener.
     */
    @Override
    public void clickThrough() {
        // Listeners that are not VastEventHandler instances, or that have been collected, are
        // skipped.
        if (listeners != null) {
            for (WeakReference<VideoPlaybackListener> ref : listeners) {
                if (ref != null) {
                    VideoPlaybackListener listener = ref.get();
                    if (listener instanceof VastEventHandler) {
                        ((VastEventHandler)listener).onClickThrough();
                    }
                }
            }
        }
    }

    /**
     * Turns ExoPlayer callbacks into action codes on the weakly referenced player; once that
     * player has been collected, every callback does nothing.
     */
    private static class PlayerEventListener extends WeakHolder<NativeVideoPlayer> implements Player.EventListener {

        /**
         * Set on the first ready state that has playWhenReady, even if the player is gone, so
         * controls start and onRenderStart is sent at most once per listener.
         */
        private boolean renderStarted;

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            NativeVideoPlayer player = reference.get();
            if (player != null) {
                // 8 maps to onBufferingStart and 9 to onBufferingEnd in dispatchEvent, so loading toggles the
                // loading indicator.
                player.notifyListeners(isLoading ? 8 : 9);
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch(playbackState) {
                case Player.STATE_READY: { // buffering done, video is ready to be resized and then shown
                    NativeVideoPlayer player = reference.get();
                    if (player != null) {
                        // Action 0 has no listener case in dispatchEvent, so only the tracker
                        // receives it.
                        player.notifyListeners(0);
                        // The mute is applied again on each ready state, and every time it goes
                        // through setVolume it also sends onMute (code 10).
                        if (player.muted) {
                            player.setVolume(0.0f, 0, true);
                        }
                        // The size is sent only after layout; a zero width or height skips it.
                        if (player.getWidth() > 0 && player.getHeight() > 0) {
                            player.notifySize(player.getWidth(), player.getHeight());
                        }
                    }
                    // A ready state while paused does not count as render start.
                    if (playWhenReady) {
                        onRenderStart();
                    }
                    break;
                }
                case Player.STATE_ENDED: { // video play through completed
                    NativeVideoPlayer player = reference.get();
                    if (player != null) {
                        player.notifyListeners(1);
                    }
                    break;
                }
                default: {
                    // ignore
                    break;
                }
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            NativeVideoPlayer player = reference.get();
            if (player != null) {
                // Listeners get the error before close() asks the hosting Activity to go back.
                player.notifyError(error);
                player.close();
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {

        }

        PlayerEventListener(NativeVideoPlayer player) {
            super(player);
        }

        /**
         * On the first call it starts the controls with the duration, the hide timeout and the
         * mute state, then sends onRenderStart (code 5). Later calls below API 21 start the
         * surface-frame polling instead, and later calls on API 21 and up do nothing.
         */
        private void onRenderStart() {
            if (!renderStarted) {
                NativeVideoPlayer player = reference.get();
                if (player != null) {
                    VideoControls controls = player.controls;
                    if (controls != null) {
                        controls.startPlayback(player.getVideoDuration(), player.controlsTimeout, player.muted);
                    } else {
                        Logger.logWarning("NativeVideoPlayer - RENDER START - No player controls to initialize!");
                    }
                    player.notifyListeners(5);
                }
                renderStarted = true;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                NativeVideoPlayer player = reference.get();
                if (player != null) {
                    player.waitForSurfaceFrame();
                }
            }
        }
    }

    @Override
    public void setUrl(String urlVideo) {
        if (player != null) {
            // Util.getUserAgent combines the given name with the app version and the Android
            // version.
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext(),
                    Util.getUserAgent(getContext(), "VerveAdSDK"));
            ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(dataSourceFactory);
            Uri videoUri = Uri.parse(urlVideo);
            ProgressiveMediaSource mediaSource = factory.createMediaSource(videoUri);
            // prepare starts loading but not playback; play-when-ready keeps its current value
            // until startPlayback sets it.
            player.prepare(mediaSource);
            // startPlayback() is a no-op until a URL has been set.
            prepared = true;
        }
    }

    @Override
    public void startPlayback() {
        // Does nothing until setUrl has prepared a source. From not started it sends onStart (code
        // 3); from paused it only turns output back on, with no seek to savedPosition and no
        // event.
        if (player != null && prepared) {
            if (playbackState != 2) {
                player.setPlayWhenReady(true);
                if (playbackState == 0) {
                    notifyListeners(3);
                }
                playbackState = 2;
            }
        }
    }

    @Override
    public void pausePlayback() {
        // Acts only while playing: it sends onPause (code 6), records the position for
        // resumePlayback and then stops output.
        if (player != null && playbackState == 2) {
            notifyListeners(6);
            playbackState = 1;
            savedPosition = getPlaybackTime();
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void resumePlayback() {
        // Acts both from paused and from not started; in the second case savedPosition is 0, so
        // playback seeks to the start. In both cases it sends onResume (code 7), not onStart.
        if (player != null && playbackState != 2) {
            playbackState = 2;
            notifyListeners(7);
            seekTo(savedPosition);
            player.setPlayWhenReady(true);
            savedPosition = 0;
        }
    }

    @Override
    public void close() {
        Context context = getContext();
        // Close goes through the Activity's back handling; when the context is not an Activity,
        // nothing happens.
        if (context instanceof Activity) {
            ((Activity)context).onBackPressed();
        }
    }

    @Override
    public void seekTo(long position) {
        if (player != null) {
            long duration = player.getDuration();
            // With a known duration the position is clamped into [0, duration]: on a 30000 ms
            // video, 40000 seeks to 30000 and -500 seeks to 0. With an unknown duration every seek
            // goes to 0.
            if (duration != C.TIME_UNSET) {
                position = Math.min(Math.max(0, position), getVideoDuration());
            } else {
                position = 0;
            }
            player.seekTo(position);
        }
    }

    @Override
    public boolean isPlaying() {
        // Reports play-when-ready, so it is also true while buffering after startPlayback.
        return player != null && player.getPlayWhenReady();
    }

    @Override
    public boolean isMuted() {
        return controlsManager != null ? controlsManager.isMuted() : muted;
    }

    @Override
    public long getPlaybackTime() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void setVolume(float mediaVolume, int streamVolume, @Nullable Boolean muted) {
        if (player != null) {
            player.setVolume(mediaVolume);
            // A non-null muted flag records the state and sends onMute (code 10) or onUnmute (code
            // 11). Null sends volume code 13 instead, which only the tracker receives, with
            // mediaVolume as the progress value.
            if (muted != null) {
                this.muted = muted;
                notifyListeners(this.muted ? 10 : 11);
            } else {
                notifyVolume(mediaVolume);
            }
        }
    }

    @Override
    public void showMuteIcon() {
        if (controls != null) {
            controls.showMuteIcon();
        }
    }

    @Override
    public void showUnmuteIcon() {
        if (controls != null) {
            controls.showUnmuteIcon();
        }
    }

    @Override
    public long getVideoDuration() {
        // Returns 0 when there is no player and while ExoPlayer reports C.TIME_UNSET.
        return player != null ? player.getDuration() != C.TIME_UNSET ? player.getDuration() : 0 : 0;
    }

    @Override
    public void resumeControls() {
        if (controls != null) {
            controls.resume();
        }
    }

    @Override
    public void pauseControls() {
        if (controls != null) {
            controls.pause();
        }
    }

    @Override
    public void addListener(VideoPlaybackListener listener) {
        // Null is ignored, and adding the same listener twice registers it twice.
        if (listener != null) {
            listeners.add(new WeakReference<>(listener));
        }
    }

    @Override
    public void removeListener(VideoPlaybackListener listener) {
        if (listener != null) {
            // Returns right after removing the first match, so the for-each loop never continues
            // over the changed list; any further duplicate stays registered.
            for (WeakReference<VideoPlaybackListener> ref : listeners) {
                if (ref != null && ref.get() != null && ref.get() == listener) {
                    listeners.remove(ref);
                    ref.clear();
                    return;
                }
            }
        }
    }

    @Override
    public void setControls(VideoControls videoControls) {
        // videoControls must be non-null; the controls get this player as their controller, so
        // their actions call back into it.
        controls = videoControls;
        controls.setController(this);
    }

    @Override
    public void destroy() {
        // Stops the player first; releasePlayer then stops it again and releases it.
        if (player != null) {
            player.stop();
        }
        releasePlayer();
    }

    @Override
    public void mute() {
        if (controlsManager != null) {
            controlsManager.mute();
        }
    }

    @Override
    public void unmute() {
        if (controlsManager != null) {
            controlsManager.unmute();
        }
    }

    @Override
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * The three quartile methods pass codes 14, 15 and 16 straight to the tracker; listeners never
     * see them.
     */
    @Override
    public void trackFirstQuartile() {
        if (vastController != null) {
            vastController.trackProgress(14);
        }
    }

    @Override
    public void trackMidpoint() {
        if (vastController != null) {
            vastController.trackProgress(15);
        }
    }

    @Override
    public void trackThirdQuartile() {
        if (vastController != null) {
            vastController.trackProgress(16);
        }
    }

    void notifyListeners(int action) {
        dispatchEvent(action, null, null, null, null);
    }

    void notifyError(ExoPlaybackException error) {
        dispatchEvent(2, error, null, null, null);
    }

    /**
     * Only the tracker receives volume changes, because code 13 has no listener case.
     */
    void notifyVolume(float volume) {
        dispatchEvent(13, null, null, null, volume);
    }

    void notifySize(int width, int height) {
        dispatchEvent(12, null, width, height, null);
    }

    /**
     * Loops over a copy of the list, so listeners can add or remove during a callback; collected
     * references are skipped but stay in the list. Codes 0, 13 and any unknown code reach no
     * listener method. After the listeners, every code also goes to the tracker: trackAt when
     * there is a progress value, otherwise trackProgress. For example, notifySize(640, 360) calls
     * onVideoSizeChanged(640, 360) on each listener and then trackProgress(12).
     */
    @SuppressLint("SwitchIntDef")
    private void dispatchEvent(int action, @Nullable ExoPlaybackException error, @Nullable Integer width, @Nullable Integer height, @Nullable Float progress) {
        if (listeners != null) {
            for (WeakReference<VideoPlaybackListener> rl : new ArrayList<>(listeners)) {
                VideoPlaybackListener l = rl != null ? rl.get() : null;
                if (l != null) {
                    switch (action) {
                        case 1:
                            l.onComplete();
                            break;
                        case 2:
                            // An error event that has no error object is not delivered to
                            // listeners.
                            if (error != null) {
                                l.onError(new PlaybackError(error));
                            }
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
                            if (width != null && height != null) {
                                l.onVideoSizeChanged(width, height);
                            }
                            break;
                        default: {
                            // ignore
                            break;
                        }
                    }
                }
            }
        }
        // Once releasePlayer has nulled the tracker, only listeners are notified.
        if (vastController == null) {
            return;
        }
        if (progress != null) {
            vastController.trackAt(action, progress);
        } else {
            vastController.trackProgress(action);
        }
    }

    public AdTracker createVastController() {
        // Passes this player, which implements AdTracker.PositionSource; initPlayer calls it once.
        return AdTracker.createTracker(this);
    }

    @Override
    public void onTrackingUrls(List<String> categories) {
        if (vastController != null) {
            vastController.setCategories(categories);
        }
    }

    @Override
    public long getAdDuration() {
        // Same value as getVideoDuration, so 0 while the duration is unknown.
        return getVideoDuration();
    }

    @Override
    public void onKeyEventPassed(KeyEvent event) {
        // Unlike the API 28 listener, this path throws away the consumed result.
        if (controlsManager != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            controlsManager.onKeyEvent(event.getKeyCode());
        }
    }

    /**
     * Below API 21, draws a black fill over the surface until setCoverShown(false) turns drawing
     * off.
     */
    private static class PlayerSurfaceView extends SurfaceView implements CoverListener {

        private Paint paint = new Paint();
        /**
         * Playback time recorded when the cover was last shown; waitForSurfaceFrame compares the
         * current time against it.
         */
        private long renderedPosition = 0;
        /**
         * Held weakly, so the surface view does not keep the player alive.
         */
        private WeakReference<NativeVideoPlayer> playerRef;

        public PlayerSurfaceView(NativeVideoPlayer player) {
            super(player.getContext());
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            playerRef = new WeakReference<>(player);
        }

        @Override
        public void setCoverShown(final boolean shown) {
            // The change is posted to the calling thread's looper instead of being applied at
            // once, and any exception inside it is swallowed.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (shown) {
                            NativeVideoPlayer player = playerRef.get();
                            if (player != null) {
                                renderedPosition = player.getPlaybackTime();
                            }
                            // Turning drawing on and invalidating makes onDraw paint the black
                            // fill; setWillNotDraw(true) stops the fill.
                            setWillNotDraw(false);
                            invalidate();
                        } else {
                            setWillNotDraw(true);
                        }
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            });
        }

        long getRenderedPosition() {
            return renderedPosition;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The black rectangle is drawn first, then the normal SurfaceView drawing follows.
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            super.onDraw(canvas);
        }
    }

}
