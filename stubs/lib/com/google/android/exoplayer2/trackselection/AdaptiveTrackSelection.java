// Stand-in for ExoPlayer's AdaptiveTrackSelection (ExoPlayer is not served by any registry): only its Factory; the
// stand-in player does not adapt, so the bandwidth meter it is given is not kept.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory {

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
