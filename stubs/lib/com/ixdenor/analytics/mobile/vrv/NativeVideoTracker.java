// Stand-in for the viewability client's NativeVideoTracker (not served by any registry): tracks a video ad played by
// an android.media.MediaPlayer; keeps what it is told.
package com.ixdenor.analytics.mobile.vrv;

import android.media.MediaPlayer;
import android.view.View;

import java.util.Map;

public class NativeVideoTracker extends VideoTrackerState {

    NativeVideoTracker(String partnerCode) {
        super(partnerCode);
    }

    public boolean trackVideoAd(Map<String, String> adIds, MediaPlayer mediaPlayer, View view) {
        return startTracking(adIds, view);
    }
}
