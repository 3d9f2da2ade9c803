// Stand-in for ExoPlayer's AdaptiveTrackSelection (ExoPlayer is not served by any registry): only its Factory, which
// keeps the bandwidth meter it is given.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory {

        private final DefaultBandwidthMeter bandwidthMeter;

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }

        public DefaultBandwidthMeter getBandwidthMeter() {
            return bandwidthMeter;
        }
    }
}
