package com.garrotor.advert.vast;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;

import com.ixdenor.analytics.mobile.vrv.MoatAdEvent;
import com.ixdenor.analytics.mobile.vrv.MoatAdEventType;
import com.ixdenor.analytics.mobile.vrv.MoatFactory;
import com.ixdenor.analytics.mobile.vrv.NativeVideoTracker;

/**
 * Tracks native video playback through the Moat API.
 */
class MoatNativeVideoTracker extends AdTracker<NativeVideoTracker, AdTracker.MediaPlayerSource> {

    /**
     * Create this tracker.
     * @param mediaSource provides access to the media player.
     * @param partnerCode the viewability partner code
     */
    protected MoatNativeVideoTracker(@NonNull AdTracker.MediaPlayerSource mediaSource, String partnerCode) {
        super(mediaSource, partnerCode);
    }

    @Override
    protected void initTracking() {
        try {
            // If the tracker cannot be created, the failure is swallowed and adContent stays null,
            // so every tracking call does nothing.
            adContent = MoatFactory.create().createNativeVideoTracker(partnerCode);
        } catch (Throwable t) {
            // Do nothing
        }
    }

    @Override
    protected void stop() {
        // Clearing adContent after stopping keeps later trackAt calls from reaching a stopped
        // tracker.
        if (adContent != null) {
            adContent.stopTracking();
            adContent = null;
        }
    }


    /**
     * Called by the tracker to indicate that a video has progressed to a particular point.
     *
     * @param eventType The type of event
     * @param volume The volume parameter
     */
    @SuppressLint("SwitchIntDef")
    @Override
    void trackAt(int eventType, float volume) {
        // Only the codes 0, 1, 10, 11 and 13 are forwarded; all other codes are ignored.
        if (adContent != null) {
            switch (eventType) {
                case 0:
                    // The media source is cast to View, so it must be a View as well as a
                    // MediaPlayerSource.
                    adContent.trackVideoAd(trackingParams, mediaSource.getMediaPlayer(), (View) mediaSource);
                    break;
                case 1:
                    // The playback time is truncated to an int.
                    adContent.dispatchEvent(new MoatAdEvent(MoatAdEventType.AD_EVT_COMPLETE, (int) mediaSource.getPlaybackTime()));
                    break;
                case 10:
                    adContent.setPlayerVolume(MoatAdEvent.VOLUME_MUTED);
                    break;
                case 11:
                    adContent.setPlayerVolume(MoatAdEvent.VOLUME_UNMUTED);
                    break;
                case 13:
                    // The volume argument is used only by this code.
                    adContent.setPlayerVolume(volume);
                    break;
            }
        }
    }

}
