// Stand-in for ExoPlayer's DefaultTrackSelector (ExoPlayer is not served by any registry): keeps the track
// selection factory it is given.
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector {

    private final AdaptiveTrackSelection.Factory trackSelectionFactory;

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
        this.trackSelectionFactory = trackSelectionFactory;
    }

    public AdaptiveTrackSelection.Factory getTrackSelectionFactory() {
        return trackSelectionFactory;
    }
}
