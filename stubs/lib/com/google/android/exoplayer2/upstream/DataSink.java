// Stand-in for ExoPlayer's DataSink (ExoPlayer is not served by any registry): only the Factory type, which the
// code passes as null to CacheDataSourceFactory.
package com.google.android.exoplayer2.upstream;

public interface DataSink {

    interface Factory {
    }
}
