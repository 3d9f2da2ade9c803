/*
 * Handles player events for one VAST VideoAd shown in a VideoAdView: it fires the ad's tracking,
 * impression, error and click URLs and tells the view about start, finish, loading and size.
 * startPlayback sets up the view's player (mute, media URL, autoplay) and creates a
 * ProgressTracker, which fires tracking keys 1 to 5 once each as a QuartileTracker reports start,
 * quartiles and completion. Pause, resume, mute, unmute and close URLs are instead looked up in
 * the tracking map each time the event occurs. A click fires the click-tracking URLs and then
 * opens the last click-through URL in the internal browser.
 */
package com.garrotor.advert.vast;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.InternalBrowserActivity;
import com.garrotor.advert.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class VastEventHandler extends WeakHolder<VideoAdView> implements VideoPlaybackListener {

    /**
     * startPlayback resets it, and the first onRenderStart sets it after firing impressions and
     * notifying the start listener.
     */
    private boolean videoStarted;
    /**
     * True only when autoplay started playback in startPlayback; nothing here resets it.
     */
    private boolean playbackStarted;

    private VideoAd videoAd;
    private ProgressTracker tracker;
    private WeakReference<VideoStartListener> listenerRef;
    /**
     * Also limits trackCloseOnce to firing the close URLs (key 16) at most once.
     */
    private boolean completeTracked;
    @Nullable
    private List<String> clickTrackingUrls;
    @Nullable
    private List<String> clickThroughUrls;

    VastEventHandler(VideoAdView view, @NonNull VideoAd videoAd) {
        super(view);

        this.videoAd = videoAd;
        // The view is both the weakly held target and the start and finish listener.
        listenerRef = new WeakReference<>(view);
        HashMap<Integer, List<String>> clickPaths = videoAd.getClickMap();
        if (clickPaths != null) {
            // Used on a click on the ad: the tracking URLs are fired and the last click-through opened.
            clickTrackingUrls = clickPaths.get(VastTypes.ClickType.CLICK_TRACKING);
            clickThroughUrls = clickPaths.get(VastTypes.ClickType.CLICK_THROUGH);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    void startPlayback() {
        videoStarted = false;
        VideoAdView view = reference.get();
        if (view != null && videoAd != null) {
            VideoPlayer controller = view.getVideoPlayerController();
            if (controller != null) {
                controller.pauseControls();

                // filterEvents builds a new map, so the ProgressTracker can remove fired entries
                // without changing the ad's own tracking map.
                Map<Integer, List<String>> trackingEvents = filterEvents(videoAd.getTrackingMap());
                if (trackingEvents != null) {
                    // Without a tracking map no ProgressTracker is created, and progress URLs
                    // never fire.
                    tracker = new ProgressTracker(controller, videoAd.getLinear().getDuration(), trackingEvents, videoAd.macros, listenerRef.get());
                }
                // The mute state is set before the URL, so it is already in place when the media
                // becomes ready.
                controller.setMuted(!videoAd.isAllowAudioOnStart());
                controller.setUrl(videoAd.getMediaFile().getUrl());
                // Without autoplay nothing starts playback here, and playbackStarted stays false.
                if (videoAd.isAllowAutoPlay()) {
                    controller.startPlayback();
                    playbackStarted = true;
                }
            }
        }
    }

    boolean isVideoStarted() {
        return videoStarted;
    }

    boolean isPlaybackStarted() {
        return playbackStarted;
    }

    /**
     * Keeps only keys 1 to 5 that have non-null lists; other keys stay in the full map for
     * fireEvents. If a non-null map has none of these keys, the result is an empty map, and the
     * ProgressTracker then releases itself on its first event.
     */
    @Nullable
    private Map<Integer, List<String>> filterEvents(@Nullable Map<Integer, List<String>> eventMap) {
        Map<Integer, List<String>> filteredMap = null;
        if (eventMap != null) {
            filteredMap = new HashMap<>();
            List<String> trackingEvent1 = eventMap.get(1);
            if (trackingEvent1 != null) {
                filteredMap.put(1, trackingEvent1);
            }

            List<String> trackingEvent2 = eventMap.get(2);
            if (trackingEvent2 != null) {
                filteredMap.put(2, trackingEvent2);
            }

            List<String> trackingEvent3 = eventMap.get(3);
            if (trackingEvent3 != null) {
                filteredMap.put(3, trackingEvent3);
            }

            List<String> trackingEvent4 = eventMap.get(4);
            if (trackingEvent4 != null) {
                filteredMap.put(4, trackingEvent4);
            }

            List<String> trackingEvent5 = eventMap.get(5);
            if (trackingEvent5 != null) {
                filteredMap.put(5, trackingEvent5);
            }
        }
        return filteredMap;
    }

    @Override
    public void onError(@NonNull VastError error) {
        // Marks the ad finished before firing the error URLs with the error's code and telling the
        // listener.
        adFinished = true;
        if (videoAd != null) {
            TrackingFirer.fireError(videoAd, error.getErrorCode());
        }
        VideoStartListener l = listenerRef.get();
        if (l != null) {
            l.onAdFinished();
        }
    }

    /**
     * Only onError sets this; completion through ProgressTracker calls onAdFinished without
     * changing it.
     */
    boolean isFinished() {
        return adFinished;
    }

    @Override
    public void onBufferingStart() {
        setLoadingVisible(true);
    }

    @Override
    public void onBufferingEnd() {
        setLoadingVisible(false);
    }

    private void setLoadingVisible(boolean visible) {
        VideoAdView view = reference.get();
        if (view != null) {
            view.setLoadingVisible(visible);
        }
    }

    @Override
    public void onRenderStart() {
        if (!videoStarted) {
            // Base URIs are fired once and then cleared, so a later onRenderStart cannot resend them.
            if (videoAd != null && videoAd.getImpressions() != null && !videoAd.getImpressions().isEmpty()) {
                TrackingFirer.fireAll(videoAd.getImpressions(), buildMacros(), null);
                videoAd.getImpressions().clear();
            }
            VideoStartListener l = listenerRef.get();
            if (l != null) {
                l.onVideoStartSuccess();
            }
            videoStarted = true;
        }
        // Runs on every render start, so the loading indicator is hidden even when the start was
        // handled earlier.
        setLoadingVisible(false);
    }

    @Override
    public void onPause() {
        trackPause();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {
        trackResume();
    }

    @Override
    public void onMute() {
        trackMute();
    }

    @Override
    public void onUnmute() {
        trackUnmute();
    }

    @Override
    public void onVideoSizeChanged(int w, int h) {
        MediaFile file = videoAd.getMediaFile();
        // Scalable media is left to the player; only non-scalable media makes the view resize to
        // the reported size.
        if (!file.isScalable()) {
            VideoAdView view = reference.get();
            if (view != null) {
                view.resizeVideo(w, h);
            }
            // A size other than the media file's is only logged.
            if (w != file.getWidth() || h != file.getHeight()) {
                Logger.logDebug("VAST - Video player expecting different size.");
            }
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete() {
    }

    public void releaseTracker() {
        if (tracker != null) {
            tracker.release();
            tracker = null;
        }
    }

    private void trackPause() {
        if (!completeTracked) {
            fireEvents(8);
        }
    }

    /**
     * Resume, mute and unmute fire every time they occur; only pause is blocked by
     * completeTracked.
     */
    private void trackResume() {
        fireEvents(10);
    }

    private void trackMute() {
        fireEvents(6);
    }

    private void trackUnmute() {
        fireEvents(7);
    }

    /**
     * After this runs, trackPause stops firing.
     */
    void trackCloseOnce() {
        if (!completeTracked) {
            fireEvents(16);
            completeTracked = true;
        }
    }

    /**
     * Looks the list up on each call, so unlike keys 1 to 5 these events can fire repeatedly; the
     * shared macros get the current playhead first.
     */
    private void fireEvents(int event) {
        if (videoAd != null) {
            HashMap<Integer, List<String>> trackingMap = videoAd.getTrackingMap();
            if (trackingMap != null) {
                TrackingFirer.fireAllUrls(trackingMap.get(event), buildMacros(), null);
            }
        }
    }

    @NonNull
    private Macros buildMacros() {
        VideoAdView view = reference.get();
        long currentPosition = view != null ? view.getVideoPlayerController().getPlaybackTime() : 0;
        videoAd.macros.setContentPlayhead(currentPosition);
        return videoAd.macros;
    }

    void onClickThrough() {
        fireClickTracking();
        openClickThrough();
    }

    /**
     * Fires only while the view is still alive.
     */
    private void fireClickTracking() {
        VideoAdView view = reference.get();
        if (view != null) {
            if (clickTrackingUrls != null) {
                TrackingFirer.fireAllUrls(clickTrackingUrls, buildMacros(), null);
            }
        }
    }

    private void openClickThrough() {
        final VideoAdView view = reference.get();
        if (view != null) {
            if (clickThroughUrls != null && !clickThroughUrls.isEmpty()) {

                // Only the last click-through URL is opened.
                String uri = clickThroughUrls.get(clickThroughUrls.size() - 1);
                if (!TextUtils.isEmpty(uri)) {
                    uri = uri.startsWith("http://") || uri.startsWith("https://") ? uri : "http://" + uri;
                    // The leave-application callback runs only when the internal browser reports
                    // that it opened.
                    if (InternalBrowserActivity.openInternalBrowser(view.getContext(), uri)) {
                        if (view.leaveAppListener != null) {
                            view.leaveAppListener.onLeaveApplication();
                        }
                    }
                }
            }
        }
    }

    private boolean adFinished;

    /**
     * Implemented by the view: start success arrives on the first render, and finish arrives on
     * error or on completion.
     */
    interface VideoStartListener extends AdFinishListener {

        void onVideoStartSuccess();

    }

    interface AdFinishListener {
        void onAdFinished();
    }

    /**
     * Fires each of keys 1 to 5 at most once as the QuartileTracker reports progress, then calls
     * the finish listener on completion.
     */
    private static class ProgressTracker implements QuartileTracker.QuartileListener {
        private QuartileTracker tracker;
        private Map<Integer, List<String>> eventUrls;
        private WeakReference<AdFinishListener> listenerRef;
        private Macros macros;

        ProgressTracker(@NonNull VideoPlayer player, long duration, @NonNull Map<Integer, List<String>> urls, Macros macros, AdFinishListener l) {
            this.eventUrls = urls;
            this.tracker = new QuartileTracker(player, duration, this);
            listenerRef = new WeakReference<>(l);
            // A Macros instance of its own, built from the ad's; fireEvent sets the playhead on
            // it.
            this.macros = new Macros(macros);
        }

        /**
         * Repeated calls do nothing once both fields are null, and after it runs fireEvent does
         * nothing.
         */
        void release() {
            if (tracker != null) {
                tracker.release();
                tracker = null;
            }
            if (eventUrls != null) {
                eventUrls.clear();
                eventUrls = null;
            }
        }

        private void fireEvent(@IntRange(from = 1, to = 5) int event) {
            if (eventUrls != null) {
                // remove means a key fires at most once. For example, with only keys 1 and 5:
                // onStart fires 1, the quartiles find nothing, and onComplete fires 5, empties the
                // map and releases the tracker.
                List<String> list = eventUrls.remove(event);
                if (list != null) {
                    macros.setContentPlayhead(tracker.getPlayerPosition());
                    TrackingFirer.fireAllUrls(list, macros, null);
                }
                if (eventUrls.isEmpty()) {
                    release();
                }
            }
        }

        @Override
        public void onStart() {
            fireEvent(1);
        }

        @Override
        public void onFirstQuartile() {
            fireEvent(2);
        }

        @Override
        public void onMidpoint() {
            fireEvent(3);
        }

        @Override
        public void onThirdQuartile() {
            fireEvent(4);
        }

        @Override
        public void onComplete() {
            // The finish listener is told even when key 5 had no URLs or the tracker had already
            // been released.
            fireEvent(5);
            AdFinishListener l = listenerRef.get();
            if (l != null) {
                l.onAdFinished();
            }
        }

        @Override
        public void onDurationMismatch() {
            Logger.logDebug("VAST duration differs from the actual video duration.");
        }

    }
}
