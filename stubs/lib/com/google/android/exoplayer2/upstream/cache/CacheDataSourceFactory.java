// Stand-in for ExoPlayer's CacheDataSourceFactory (ExoPlayer is not served by any registry): keeps the upstream
// factory it is given. Nothing is ever written to the stand-in cache, so media is opened
// upstream.
package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class CacheDataSourceFactory implements DataSource.Factory {

    private final DataSource.Factory upstreamFactory;

    /**
     * Cache, flags and listener go unused, unlike in ExoPlayer.
     */
    public CacheDataSourceFactory(Cache cache, DataSource.Factory upstreamFactory,
                                  DataSource.Factory cacheReadDataSourceFactory,
                                  DataSink.Factory cacheWriteDataSinkFactory, int flags,
                                  CacheDataSource.EventListener eventListener) {
        this.upstreamFactory = upstreamFactory;
    }

    @Override
    public void open(Uri uri) throws IOException {
        upstreamFactory.open(uri);
    }
}
