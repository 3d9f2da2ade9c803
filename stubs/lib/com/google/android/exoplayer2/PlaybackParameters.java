// Stand-in for ExoPlayer's PlaybackParameters (ExoPlayer is not served by any registry): a type in
// Player.EventListener only; the stand-in player always plays at normal speed.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
