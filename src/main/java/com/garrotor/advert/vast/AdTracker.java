package com.garrotor.advert.vast;

import android.media.MediaPlayer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.config.MoatSettings;
import com.garrotor.advert.internal.AdvertUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Common base class for a video progress tracker
 */

abstract class AdTracker<T, I extends AdTracker.TrackerListener> {

    /**
     * Common interface for a tracking source
     */
    interface TrackerListener {
        void showUnmuteIcon();

        /**
         * Sets the player's volume and, when given, its muted state
         *
         * @param volume  The volume level
         * @param streamVolume  The device's volume index
         * @param muted  The muted state, or {@code null} if not known
         */
        void setVolume(float volume, int streamVolume, @Nullable Boolean muted);

        /**
         * Asks for the video playback time
         * @return  The playback time
         */
        long getPlaybackTime();

        void showMuteIcon();
    }


    /**
     * Common interface for a video player
     */
    interface PositionSource extends TrackerListener {
        long getAdDuration();
    }



    /**
     * Common interface for a video view exposing its own media player
     */
    interface MediaPlayerSource extends TrackerListener {
        MediaPlayer getMediaPlayer();
    }

    protected HashMap<String, String> trackingParams;
    protected I mediaSource;
    protected T adContent;
    protected String partnerCode;

    private List<String> categories;


    /**
     * Returns null when video viewability is off. Otherwise a MediaPlayerSource gets
     * MoatNativeVideoTracker, and any other source must be a PositionSource or the cast throws.
     */
    @Nullable
    static <I extends TrackerListener> AdTracker createTracker(@NonNull I params) {
        final MoatSettings moatSettings = SdkAccessor.getSdkSettings().getMoatSettings();

        if (moatSettings.isMoatVideoViewability()) {
            if (params instanceof MediaPlayerSource) {
                return new MoatNativeVideoTracker((MediaPlayerSource) params, moatSettings.getMoatVideoPartnerCode());
            }
            return new MoatVideoTracker((PositionSource) params, moatSettings.getMoatVideoPartnerCode());
        }
        return null;
    }
    /**
     * Initializes the tracker
     *
     * @param params The tracking source
     * @param partnerCode  The viewability partner code
     */
    protected AdTracker(@NonNull I params, String partnerCode) {
        // The source and partner code are stored before initTracking runs, because subclasses may
        // use them there. Subclass fields are not initialised yet at that point.
        mediaSource = params;
        this.partnerCode = partnerCode;
        initTracking();
    }

    void trackProgress(int event) {
        // -1 means no volume level is given.
        trackAt(event, -1);
    }

    /**
     * Initializes the tracking
     *
     */
    protected abstract void initTracking();

    /**
     * Tracks the playback progress
     *
     * @param event  The player event code
     * @param volume The volume level, -1 when not given
     */
    abstract void trackAt(int event, float volume);

    /**
     * Stops the viewability tracking session
     */
    protected abstract void stop();

    /**
     * Always starts from a new empty map. Keys are added only when categories and a vendor ID are
     * present, and any resolver exception leaves the map partly filled.
     */
    private void buildTrackingParams() {
        final MoatSettings moatSettings = SdkAccessor.getSdkSettings().getMoatSettings();
        String vendorId = moatSettings.getMoatVideoVendorId();

        trackingParams = new HashMap<>();

        if (categories != null && !categories.isEmpty() &&
                !AdvertUtils.isBlank(vendorId)) {
            List<String> levelKeys = moatSettings.getMoatVideoLevelKeys();
            levelKeys = levelKeys != null ? levelKeys : new ArrayList<String>();
            List<String> slicerKeys = moatSettings.getMoatVideoSlicerKeys();
            slicerKeys = slicerKeys != null ? slicerKeys : new ArrayList<String>();

            try {
                MoatKeyResolver keyResolver = new MoatKeyResolver(vendorId, partnerCode);
                List<String> sLevelKeys = keyResolver.resolveLevelKeys(categories, levelKeys);
                List<String> sSlicerKeys = keyResolver.resolveSlicerKeys(categories, slicerKeys);

                for (int i = 0; i < sLevelKeys.size(); i++) {
                    // Keys are numbered from 1, for example "level1", "level2".
                    trackingParams.put("level" + (i + 1), sLevelKeys.get(i));
                }
                for (int i = 0; i < sSlicerKeys.size(); i++) {
                    trackingParams.put("slicer" + (i + 1), sSlicerKeys.get(i));
                }

                if (!keyResolver.getVendorIds().isEmpty()) {
                    StringBuilder sbIds = new StringBuilder();
                    for (String vendorIdFromVast : keyResolver.getVendorIds()) {
                        sbIds.append(vendorIdFromVast).append(";");
                    }
                    // Each vendor ID is followed by a semicolon, including the last, for example
                    // "a;b;".
                    trackingParams.put("zMoatVASTIDs", sbIds.toString());
                }

            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Setting categories rebuilds the tracking parameters straight away.
     */
    void setCategories(List<String> categories) {
        this.categories = categories;
        buildTrackingParams();
    }

    void release() {
        // Stops the session before the source is dropped, so stop can still use it.
        stop();
        this.mediaSource = null;
    }
}
