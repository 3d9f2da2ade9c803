// Stand-in for ExoPlayer's NoOpCacheEvictor (ExoPlayer is not served by any registry): the rule that never removes
// anything from the cache.
package com.google.android.exoplayer2.upstream.cache;

public final class NoOpCacheEvictor implements CacheEvictor {
}
