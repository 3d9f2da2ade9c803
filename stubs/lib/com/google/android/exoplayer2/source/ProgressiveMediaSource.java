// Stand-in for ExoPlayer's ProgressiveMediaSource (ExoPlayer is not served by any registry): a media URI and the
// data source factory that opens it. The stand-in decodes no media, so the duration comes from the URI's "duration"
// query parameter, in ms (for example ...video.mp4?duration=30000), or is DEFAULT_DURATION_MS without one.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class ProgressiveMediaSource {

    /** Duration of media whose URI has no "duration" query parameter, in ms. */
    public static final long DEFAULT_DURATION_MS = 15000;

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    private ProgressiveMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    /**
     * Opens the media once; throws when it cannot be read. Runs on the player's loader thread.
     */
    public void load() throws IOException {
        dataSourceFactory.open(uri);
    }

    public long getDurationMs() {
        String duration = uri.isHierarchical() ? uri.getQueryParameter("duration") : null;
        if (duration != null) {
            try {
                return Long.parseLong(duration);
            } catch (NumberFormatException e) {
                // not a number: the default below
            }
        }
        return DEFAULT_DURATION_MS;
    }

    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ProgressiveMediaSource createMediaSource(Uri uri) {
            return new ProgressiveMediaSource(uri, dataSourceFactory);
        }
    }
}
