// Stand-in for ExoPlayer's Timeline (ExoPlayer is not served by any registry): a type in Player.EventListener only;
// the stand-in player reports no timeline.
package com.google.android.exoplayer2;

public final class Timeline {
}
