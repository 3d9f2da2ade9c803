// Stand-in for ExoPlayer's DefaultDataSourceFactory (ExoPlayer is not served by any registry): keeps its context and
// the factory for network media; opens http(s) media with that factory, files directly and other URIs (content,
// android.resource) through the context's ContentResolver.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    /** Connect and read timeout of the HTTP factory made from a user agent, in ms. */
    private static final int DEFAULT_TIMEOUT_MILLIS = 8000;

    private final Context context;
    private final DataSource.Factory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this(context, new DefaultHttpDataSourceFactory(userAgent, DEFAULT_TIMEOUT_MILLIS, DEFAULT_TIMEOUT_MILLIS, false));
    }

    /**
     * @param baseDataSourceFactory opens the http(s) media
     */
    public DefaultDataSourceFactory(Context context, DataSource.Factory baseDataSourceFactory) {
        this.context = context.getApplicationContext();
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public void open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            baseDataSourceFactory.open(uri);
        } else if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            new FileDataSourceFactory().open(uri);
        } else {
            // ExoPlayer opens asset: URIs from the app's assets itself; this stub hands them to
            // ContentResolver.
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new FileNotFoundException(uri.toString());
            }
            in.close();
        }
    }
}
