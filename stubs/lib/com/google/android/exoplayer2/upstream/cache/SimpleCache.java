// Stand-in for ExoPlayer's SimpleCache (ExoPlayer is not served by any registry): a cache in a directory, which it
// creates. Nothing in the stand-ins writes to it.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

public final class SimpleCache implements Cache {

    public SimpleCache(File cacheDir, CacheEvictor evictor) {
        cacheDir.mkdirs();
    }
}
