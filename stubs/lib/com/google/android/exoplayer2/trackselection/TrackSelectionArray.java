// Stand-in for ExoPlayer's TrackSelectionArray (ExoPlayer is not served by any registry): a type in
// Player.EventListener only; the stand-in player reports no tracks.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
