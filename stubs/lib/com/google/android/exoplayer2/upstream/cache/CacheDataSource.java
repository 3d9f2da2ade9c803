// Stand-in for ExoPlayer's CacheDataSource (ExoPlayer is not served by any registry): its flag and the type of its
// event listener, for CacheDataSourceFactory.
package com.google.android.exoplayer2.upstream.cache;

public final class CacheDataSource {

    /** Read from upstream when reading the cache fails. */
    public static final int FLAG_IGNORE_CACHE_ON_ERROR = 2;

    private CacheDataSource() {
    }

    public interface EventListener {
    }
}
