// Stand-in for ExoPlayer's SimpleCache (ExoPlayer is not served by any registry): a cache in a directory, which it
// creates; it keeps the directory and the evictor. Nothing in the stand-ins writes to it.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

public final class SimpleCache implements Cache {

    private final File cacheDir;
    private final CacheEvictor evictor;

    public SimpleCache(File cacheDir, CacheEvictor evictor) {
        this.cacheDir = cacheDir;
        this.evictor = evictor;
        cacheDir.mkdirs();
    }

    public File getCacheDir() {
        return cacheDir;
    }

    public CacheEvictor getEvictor() {
        return evictor;
    }
}
