// Stand-in for ExoPlayer's Cache (ExoPlayer is not served by any registry): the type of a media cache.
package com.google.android.exoplayer2.upstream.cache;

public interface Cache {
}
