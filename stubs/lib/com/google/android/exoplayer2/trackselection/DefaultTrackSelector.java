// Stand-in for ExoPlayer's DefaultTrackSelector (ExoPlayer is not served by any registry): the stand-in player
// decodes no tracks, so there is nothing to select and the factory it is given is not kept.
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector {

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
    }
}
