// Stand-in for ExoPlayer's CacheDataSourceFactory (ExoPlayer is not served by any registry): keeps the cache,
// factories, flags and listener it is given. Nothing is ever written to the stand-in cache, so media is opened
// upstream.
package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class CacheDataSourceFactory implements DataSource.Factory {

    private final Cache cache;
    private final DataSource.Factory upstreamFactory;
    private final DataSource.Factory cacheReadDataSourceFactory;
    private final DataSink.Factory cacheWriteDataSinkFactory;
    private final int flags;
    private final CacheDataSource.EventListener eventListener;

    public CacheDataSourceFactory(Cache cache, DataSource.Factory upstreamFactory,
                                  DataSource.Factory cacheReadDataSourceFactory,
                                  DataSink.Factory cacheWriteDataSinkFactory, int flags,
                                  CacheDataSource.EventListener eventListener) {
        this.cache = cache;
        this.upstreamFactory = upstreamFactory;
        this.cacheReadDataSourceFactory = cacheReadDataSourceFactory;
        this.cacheWriteDataSinkFactory = cacheWriteDataSinkFactory;
        this.flags = flags;
        this.eventListener = eventListener;
    }

    public Cache getCache() {
        return cache;
    }

    public DataSource.Factory getUpstreamFactory() {
        return upstreamFactory;
    }

    public DataSource.Factory getCacheReadDataSourceFactory() {
        return cacheReadDataSourceFactory;
    }

    public DataSink.Factory getCacheWriteDataSinkFactory() {
        return cacheWriteDataSinkFactory;
    }

    public int getFlags() {
        return flags;
    }

    public CacheDataSource.EventListener getEventListener() {
        return eventListener;
    }

    @Override
    public void open(Uri uri) throws IOException {
        upstreamFactory.open(uri);
    }
}
