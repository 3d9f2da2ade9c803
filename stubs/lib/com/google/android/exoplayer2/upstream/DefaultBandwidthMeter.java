// Stand-in for ExoPlayer's DefaultBandwidthMeter (ExoPlayer is not served by any registry): the stand-in player
// does not adapt to bandwidth, so there is nothing to measure.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
