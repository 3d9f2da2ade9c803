package com.garrotor.advert.vast;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.CustomOptions;
import com.garrotor.advert.OnLeaveApplicationListener;
import com.garrotor.advert.R;
import com.garrotor.advert.ServiceUtils;
import com.garrotor.advert.internal.AdvertUtils;
import com.garrotor.advert.widget.AspectRatioLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * Ad container view
 */
public class VideoAdView extends FrameLayout implements CustomOptions, VastEventHandler.VideoStartListener, KeyEventListener {
    // ID for the part of the UI with the test keyword
    private static final int ID_TEST_KEYWORD_VIEW = R.id.verve_test_keyword_view;

    // "Ad Keyword" for test mode
    private boolean exampleKeywordMode;

    private String adKeyword;

    /**
     * Holds the handler of the ad now bound to the player; replaced on every bindAd and released
     * by releaseCurrentAd and destroy.
     */
    private VastEventHandler currentAd;

    /**
     * The player is held weakly, so every use has to handle a null result once it has been
     * collected.
     */
    private WeakReference<VideoPlayer> onPlayerControllerRef;
    private WeakReference<KeyEventListener> keyEventReceiverRef;

    /**
     * Null means "not set by the app"; startRequest then fills in the defaults, true for auto play
     * and false for audio.
     */
    private Boolean allowAutoPlay;
    private Boolean allowAudioOnStart;
    private VastEventHandler.VideoStartListener adEventListener;
    /**
     * Set by startRequest and cleared by bindAd or an error callback; while set, further requests
     * and startAdWithCallbacks calls return early.
     */
    private boolean requestInProgress;
    private VideoAdListener adListener;
    private AdEventForwarder adRequestCallback;
    private ProgressBar loadingIndicator;
    private AspectRatioLayout videoContainer;
    // URL of a pending ad that is played once the current ad has finished.
    private String pendingVastTag;
    OnLeaveApplicationListener leaveAppListener;

    /**
     * Nothing in this class ever sets this, so the reflective reporting block in bindAd stays off.
     */
    private static boolean crashlyticsReportingEnabled;

    public VideoAdView(Context context) {
        super(context);
        setupChildViews(context, null, null);
    }

    /**
     * Child views are created before the XML attributes are read, so an ad_keyword attribute
     * overrides the partner keyword picked up in setupChildViews.
     */
    public VideoAdView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupChildViews(context, null, null);
        applyXmlAttributes(attrs);
    }

    public VideoAdView(Context context, AttributeSet attrs,
                       int defStyle) {
        super(context, attrs, defStyle);

        setupChildViews(context, null, null);
        applyXmlAttributes(attrs);
    }

    /**
     * Relays load results to the view and to the app listener. Both are held weakly, so a dropped
     * view or listener is skipped rather than kept alive.
     */
    private static class AdEventForwarder extends WeakHolder<VideoAdView> implements AdLoadListener {
        private WeakReference<VideoAdListener> listenerRef;

        AdEventForwarder(VideoAdView videoAdView, VideoAdListener adListener) {
            super(videoAdView);
            listenerRef = new WeakReference<VideoAdListener>(adListener);
        }

        @Override
        public void onAdLoaded(VideoAd result) {
            // The view is bound before the listener hears onAdReady, so the player already has the
            // ad when the app reacts.
            VideoAdView adView = reference.get();
            if (adView != null) {
                adView.bindAd(result);
            }
            final VideoAdListener listener = listenerRef.get();
            if (listener != null) {
                listener.onAdReady();
            }
        }

        @Override
        public void onErrorCode(int errorCode) {
            VideoAdView adView = reference.get();
            if (adView != null) {
                // Clears the in-progress flag so a new request can be made after a failure.
                adView.resetRequestFlag();
            }
            final VideoAdListener listener = listenerRef.get();
            if (listener != null) {
                // An error code of 0 is reported as "no ad returned" rather than as a failure.
                if (errorCode == 0) {
                    listener.onNoAdReturned();
                } else {
                    listener.onAdFailed(errorCode);
                }
            }
        }
    }

    /**
     * Reads an attribute from the res-auto namespace first, then from two older namespace forms.
     * Returns null if none of them has it.
     */
    private String readAdvertAttribute(AttributeSet attrs, String attribute) {
        String value = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", attribute);
        if (value == null) {
            value = attrs.getAttributeValue("http://schemas.android.com/apk/lib/com.garrotor.advert", attribute);
            if (value == null) {
                value = attrs.getAttributeValue("com.garrotor.advert", attribute);
            }
        }
        return value;
    }

    private void applyXmlAttributes(AttributeSet attrs) {

        String adKeywordResource = readAdvertAttribute(attrs, "ad_keyword");
        if (!TextUtils.isEmpty(adKeywordResource)) {
            this.adKeyword = adKeywordResource;
        }
    }

    /**
     * This only returns true when the ExoPlayer class is on the classpath and the SDK settings
     * also enable it. Any exception, including a missing class, counts as unavailable.
     */
    private boolean isExoPlayerAvailable() {
        boolean exoPlayer = false;
        try {
            Class.forName("com.google.android.exoplayer2.ExoPlayer");
            exoPlayer = SdkAccessor.getSdkSettings().getPlayerSettings().isExoPlayer();
        } catch (Throwable ignored) {
        }
        return exoPlayer;
    }

    /**
     * Builds the view tree in this order: video container, controls overlay, loading indicator. In
     * edit mode only a white placeholder is added, so the player fields stay null there.
     */
    private void setupChildViews(Context context, View providedVideoView, VideoPlayer providedController) {


        if (isInEditMode()) {
            View placeholder = new View(context);
            // The dimension does not matter, that's just intended to make the video player
            // visible in the graphical layout view.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    AdvertUtils.dpToPx(getContext(), 50));
            setBackgroundColor(Color.WHITE);
            addView(placeholder, lp);
        } else {
            String keywordResource = ServiceUtils.getPartnerKeyword(context);
            if (!TextUtils.isEmpty(keywordResource)) {
                this.adKeyword = keywordResource;
            }

            videoContainer = new AspectRatioLayout(context);
            FrameLayout.LayoutParams aspectLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            addView(videoContainer, aspectLp);

            VideoControls controlView = new VideoControls(getContext());
            FrameLayout.LayoutParams params =  new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            VideoPlayer controller = providedController;
            View videoView = providedVideoView;

            if (videoView == null) {
                if (isExoPlayerAvailable()) {
                    videoView = new NativeVideoPlayer(context);

                    // Key events are forwarded to the ExoPlayer-based view only below Android P,
                    // and onKeyEventPassed checks the same version.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        keyEventReceiverRef = new WeakReference<KeyEventListener>((KeyEventListener) videoView);
                    }
                } else {
                    videoView = new VideoViewPlayer(context);
                }
                videoView.setId(R.id.verve_video_player);
                // The created video view must itself implement VideoPlayer, because it is cast
                // here and wired to the controls.
                controller = (VideoPlayer) videoView;
                controller.setControls(controlView);
            } else {
                videoView.setId(R.id.verve_video_player);

            }
            // The video sits at index 0 inside the aspect container, and the controls are added to
            // this view at index 1 so they draw above the video.
            videoContainer.addView(videoView, 0, params);
            addView(controlView, 1, params);

            onPlayerControllerRef = new WeakReference<VideoPlayer>(controller);

            setBackgroundColor(Color.BLACK);

            loadingIndicator = new ProgressBar(context);
            loadingIndicator.setVisibility(GONE);

            int indicatorSize = AdvertUtils.dpToPx(context, 50);
            addView(loadingIndicator,
                    new FrameLayout.LayoutParams(indicatorSize, indicatorSize, Gravity.CENTER));
        }

    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (isInEditMode()) {
            // Put a placeholder in the place where the ad shall appear when the view
            // is used in graphical layout mode.
            Paint p = new Paint();
            String text = "Video will appear here";
            float fontSize = 40;

            p.setColor(Color.BLACK);
            p.setStyle(Paint.Style.FILL);
            p.setAntiAlias(true);
            p.setTextSize(fontSize);

            float textWidth = p.measureText(text);
            // Centres the text vertically: adding half of |ascent + descent| to the mid height
            // moves the baseline down so the glyphs sit on the centre line.
            canvas.drawText(text, (getMeasuredWidth() - textWidth) / 2f,
                    (getMeasuredHeight() / 2f) + (Math.abs(p.descent() + p.ascent()) / 2f), p);
        }

    }


    /**
     * Asks the Ad SDK server to send an ad.
     *
     * @param videoAdRequest    data that will be passed to the ad server to serve the proper ad.
     * @param adListener   Listener that will be notified about various ad events like an ad
     *                          being loaded or failing to load.
     */
    public void requestAd(@NonNull VideoAdRequest videoAdRequest, @Nullable VideoAdListener adListener) {
        // A fresh request discards any queued follow-up tag, so onAdFinished reports to the
        // listener instead of playing the old tag.
        pendingVastTag = null;
        startRequest(videoAdRequest, adListener);
    }


    public void requestAd(@NonNull VideoAdRequest videoAdRequest) {
        requestAd(videoAdRequest, null);
    }



    public void requestAd() {
        requestAd(new VideoAdRequest(), null);
    }

    public void requestAd(@Nullable VideoAdListener adListener) {
        requestAd(new VideoAdRequest(), adListener);
    }

    /**
     * Set the listener that shall receive events about video ad statuses.
     *
     * @param listener  The video event listener
     */
    void setVideoAdListener(@Nullable VideoAdListener listener) {
        this.adListener = listener;
    }

    void startAd(VideoAd video, boolean exampleKeyword, VastEventHandler.VideoStartListener controller) {
        startAdWithCallbacks(video, exampleKeyword, controller, false);
    }

    /**
     * The showPlayer argument is not read. The call is ignored while a request is in progress, and
     * otherwise binds the ad directly without loading it.
     */
    void startAdWithCallbacks(final VideoAd video, final boolean exampleKeyword,
                              final VastEventHandler.VideoStartListener videoStartListener,
                              boolean showPlayer) {
        if (requestInProgress) {
            return;
        }
        this.adEventListener = videoStartListener;
        exampleKeywordMode = exampleKeyword;

        bindAd(video);
    }

    private void startRequest(@NonNull final VideoAdRequest videoAdRequest, @Nullable final VideoAdListener adListener) {
        if (requestInProgress) {
            return;
        }
        requestInProgress = true;
        // Settings left unset by the app are fixed here once, so later requests keep the same
        // values unless a setter changes them.
        allowAutoPlay = allowAutoPlay != null ? allowAutoPlay : true;
        allowAudioOnStart = allowAudioOnStart != null ? allowAudioOnStart : false;

        String requestKeyword = videoAdRequest.getPartnerKeyword();
        // If a keyword is set in the request, use it; otherwise, use the keyword of this view
        requestKeyword = TextUtils.isEmpty(requestKeyword) ? adKeyword : requestKeyword;
        videoAdRequest.setPartnerKeyword(requestKeyword);
        // The keyword "adsdkexample", compared case-insensitively, turns on test mode and shows
        // the test keyword overlay when the ad is bound.
        exampleKeywordMode = "adsdkexample".equalsIgnoreCase(requestKeyword);

        final VideoAdLoader loader = new VideoAdLoader();
        adRequestCallback = new AdEventForwarder(this, adListener);
        // This listener replaces any earlier one, even with null, so back and close events go to
        // the most recent requester.
        this.adListener = adListener;
        loader.loadAd(getContext(), videoAdRequest, allowAutoPlay, allowAudioOnStart, adRequestCallback);
    }

    /**
     * Detaches the previous ad before creating a handler for the new one, then hooks the handler
     * into the player, sets the aspect ratio and starts playback.
     */
    private void bindAd(VideoAd ad) {
        if (crashlyticsReportingEnabled) {
            try {
                Class<?> crashlyticsClass = Class.forName("com.crashlytics.android.Crashlytics");
                Method setString = crashlyticsClass.getMethod("setString", String.class, String.class);
                setString.invoke(null, "ACTIVE_VAST_AD_IDS", ad.getAdIds());
            } catch (Exception ignored) {
            }
        }

        // Releasing first keeps two handlers from tracking at the same time.
        releaseCurrentAd();
        currentAd = new VastEventHandler(this, ad);

        final VideoPlayer videoPlayer = onPlayerControllerRef.get();

        if (videoPlayer != null) {
            videoPlayer.addListener(currentAd);

            if (videoPlayer instanceof TrackingUrlListener) {
                ((TrackingUrlListener) videoPlayer).onTrackingUrls(ad.getExtensions());
            }
        }

        if (exampleKeywordMode) {
            showTestKeywordView();
        } else {
            hideTestKeywordView();
        }

        MediaFile mediaFile = ad.getMediaFile();
        if (mediaFile != null) {
            // The ratio is the width divided by the height, for example 1280 / 720 = 1.78; 0, which
            // turns the ratio off, when either is not known.
            videoContainer.setAspectRatio(mediaFile.getWidth() > 0 && mediaFile.getHeight() > 0
                    ? (float) mediaFile.getWidth() / (float) mediaFile.getHeight() : 0);
        }
        currentAd.startPlayback();
        // The flag is cleared only after playback has been started, so a request made meanwhile is
        // ignored.
        requestInProgress = false;

    }

    /**
     * Width and height are in dp and are converted to pixels. The player view must exist, because
     * findViewById would return null in edit mode or after destroy.
     */
    void resizeVideo(int width, int height) {
        View videoView = findViewById(R.id.verve_video_player);

        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
                AdvertUtils.dpToPx(getContext(), width),
                AdvertUtils.dpToPx(getContext(), height),
                Gravity.CENTER);

        videoView.setLayoutParams(layout);
        videoView.requestLayout();
    }

    private void resetRequestFlag() {
        requestInProgress = false;
    }


    /**
     * Shows the area in the ad container view that contains the keyword used for testing.
     */
    private void showTestKeywordView() {
        // The test view is added only once. An existing one found by its ID is left as it is.
        View testView = findViewById(ID_TEST_KEYWORD_VIEW);

        if (testView == null) {
            View testFrame = AdvertUtils.createTestKeywordView(getContext());
            FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);

            layout.gravity = Gravity.CENTER;
            addView(testFrame, layout);
        }
    }

    /**
     * Hides the area in the view that is used when the test keyword is shown.
     */
    private void hideTestKeywordView() {
        View testView = findViewById(ID_TEST_KEYWORD_VIEW);

        if (testView != null) {
            if (testView.getParent() != null) {
                removeView(testView);
            }
        }
    }

    VideoPlayer getVideoPlayerController() {
        return onPlayerControllerRef != null ? onPlayerControllerRef.get() : null;
    }

    /**
     * Continues playing a previous video.
     *
     * @param seekTo    The time up to which the previous video played, in milliseconds
     * @param isPlaying  Flag indicating whether the video should be playing on resume
     */
    public void resume(long seekTo, boolean isPlaying) {
        final VideoPlayer videoPlayer =  getVideoPlayerController();

        if (videoPlayer != null) {
            videoPlayer.seekTo(seekTo);

            if (isPlaying) {
                videoPlayer.resumePlayback();
            }
        }
    }

    /**
     * Pauses video playback.
     */
    public void pause() {
        final VideoPlayer videoPlayer = getVideoPlayerController();

        if (videoPlayer != null) {
            videoPlayer.pausePlayback();
        }
    }

    /**
     * Returns the current playing state of the video
     *
     * @return {@code false} if not playing, {@code true} if playing or if there is no player
     */
    public boolean isPlaying() {
        final VideoPlayer videoPlayer = getVideoPlayerController();

        if (videoPlayer != null) {
            return videoPlayer.isPlaying();
        }
        // Returns true when there is no player, as the javadoc says.
        return true;
    }

    /**
     * Returns the current playback time.
     *
     * @return The current playback position, or 0 if there is no player
     */
    public long getCurrentPosition() {
        final VideoPlayer videoPlayer = getVideoPlayerController();

        if (videoPlayer != null) {
            return videoPlayer.getPlaybackTime();
        }
        return 0;
    }

    /**
     * Destroys the video and releases respective system resources.
     */
    public void destroy() {
        // Clears the listeners first, so nothing is reported to the app during teardown.
        leaveAppListener = null;
        adListener = null;
        VideoPlayer oldController = onPlayerControllerRef.get();
        if (oldController != null) {
            oldController.removeListener(currentAd);
            // The old player is stopped and released before the reference is dropped.
            oldController.destroy();
            onPlayerControllerRef.clear();
        }
        releaseCurrentAd();
        removeAllViews();
    }

    private void releaseCurrentAd() {
        if (currentAd != null) {
            currentAd.releaseTracker();
            currentAd = null;
        }
    }

    /**
     * Must be called when the back button is pressed on the hosting activity.
     * Normally, a call to this method should be added to {@code Activity.onBackPressed()}
     */
    public void onBackPressed() {
        boolean started = false;
        boolean finished = false;

        if (currentAd != null) {
            started = currentAd.isVideoStarted();
            finished = currentAd.isPlaybackStarted();
        }
        // Close the ad if it has started, or if auto play is off and the other state is not set;
        // auto play not yet set counts as on, as a request takes it.
        if (started || Boolean.FALSE.equals(allowAutoPlay) && !finished) {

            if (adListener != null) {
                adListener.onAdClosed();
            }
            //There should be android activity instance but cast for safety
            Context context = getContext();
            // The event is tracked once, and only while the hosting activity is not finishing.
            if (context instanceof android.app.Activity && currentAd != null) {
                if (!((android.app.Activity)context).isFinishing()) {
                    currentAd.trackCloseOnce();
                }
            }
        } else if (currentAd != null && currentAd.isFinished() && adListener != null) {
            adListener.onVideoError();
        }
    }

    void setLoadingVisible(boolean loading) {

        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(loading ? VISIBLE : GONE);
        }
    }

    @Override
    public void onAdFinished() {
        // With a pending tag, the same player is pointed at it and restarted instead of telling
        // the listener that the ad has finished.
        if (!TextUtils.isEmpty(pendingVastTag)) {
            final VideoPlayer videoPlayer = onPlayerControllerRef.get();

            if (videoPlayer != null) {
                videoPlayer.setUrl(pendingVastTag);
                hideTestKeywordView();
                videoPlayer.resumeControls();
                videoPlayer.startPlayback();
            }
        } else {
            if (adEventListener != null) {
                adEventListener.onAdFinished();
            }
        }
    }


    @Override
    public void onVideoStartSuccess() {
        if (adEventListener != null) {
            adEventListener.onVideoStartSuccess();
        }
    }

    /**
     * Sets the listener that receives callbacks about clicking a link that leads
     * out of the app.
     *
     * @param onLeaveAppListener  The listener or {@code null} if there is no one.
     */
    public void setOnLeaveAppListener(OnLeaveApplicationListener onLeaveAppListener) {
        this.leaveAppListener = onLeaveAppListener;
    }

    /**
     * This has no effect; the reporting flag stays unchanged.
     */
    public static void enableCrashLyticsReporting(boolean enabled) {
    }

    @Override
    public void setCustomQuery(String query) {
        // Not used by this view
    }

    @Override
    public void setScheme(String scheme) {
        // Not used by this view
    }

    /**
     * Sets the ad keyword directly. The method can be used in ways when it's
     * not convenient to declare it using XMLs.
     *
     * @param adKeyword The ad keyword
     */
    public void setAdKeyword(String adKeyword) {
        // Takes effect on the next request made without its own partner keyword.
        this.adKeyword = adKeyword;
    }

    public void setAllowAutoPlay(boolean autoplay) {
       this.allowAutoPlay = autoplay;
    }

    public void setAllowAudioOnStart(boolean audio) {
        this.allowAudioOnStart = audio;
    }

    @Override
    public void onKeyEventPassed(KeyEvent event) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && keyEventReceiverRef != null) {
            KeyEventListener listener = keyEventReceiverRef.get();

            if (listener != null) {
                listener.onKeyEventPassed(event);
            }
        }

    }
}
