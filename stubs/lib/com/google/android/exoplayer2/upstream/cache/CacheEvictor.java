// Stand-in for ExoPlayer's CacheEvictor (ExoPlayer is not served by any registry): the type of a cache's eviction
// rule.
package com.google.android.exoplayer2.upstream.cache;

public interface CacheEvictor {
}
