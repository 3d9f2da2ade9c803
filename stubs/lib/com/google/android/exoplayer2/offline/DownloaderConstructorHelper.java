// Stand-in for ExoPlayer's DownloaderConstructorHelper (ExoPlayer is not served by any registry): takes the cache
// and upstream factory that downloads would use; nothing downloads, so it keeps neither.
package com.google.android.exoplayer2.offline;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;

public final class DownloaderConstructorHelper {

    public DownloaderConstructorHelper(Cache cache, DataSource.Factory upstreamFactory) {
    }
}
