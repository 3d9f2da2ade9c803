// Stand-in for ExoPlayer's DefaultHttpDataSourceFactory (ExoPlayer is not served by any registry): keeps the user
// agent and timeouts it is given, and opens http(s) media with them.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    private final String userAgent;
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;

    /**
     * allowCrossProtocolRedirects is ignored: HttpURLConnection never follows http-https
     * redirects, which ExoPlayer does when it is true.
     */
    public DefaultHttpDataSourceFactory(String userAgent, int connectTimeoutMillis, int readTimeoutMillis,
                                        boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
    }

    /**
     * Asks for the media and reads the status. A failed connection throws its own IOException (a
     * SocketTimeoutException on timeout); a status outside 2xx throws HttpDataSourceException.
     */
    @Override
    public void open(Uri uri) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        int status;
        try {
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            connection.setConnectTimeout(connectTimeoutMillis);
            connection.setReadTimeout(readTimeoutMillis);
            status = connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
        if (status < 200 || status > 299) {
            throw new HttpDataSource.HttpDataSourceException("Response code: " + status + " for " + uri);
        }
    }
}
