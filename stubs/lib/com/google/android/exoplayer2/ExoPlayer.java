// Stand-in for ExoPlayer's ExoPlayer interface (ExoPlayer is not served by any registry): a Player that is prepared
// with a media source. The code looks this class up by name to see whether ExoPlayer is there.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;

public interface ExoPlayer extends Player {

    void prepare(ProgressiveMediaSource mediaSource);
}
