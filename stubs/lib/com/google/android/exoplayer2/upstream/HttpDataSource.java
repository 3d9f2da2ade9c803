// Stand-in for ExoPlayer's HttpDataSource (ExoPlayer is not served by any registry): the Factory type for HTTP
// sources and the error an HTTP source throws.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {
    }

    /**
     * The server answered, but not with the media (an error status).
     */
    class HttpDataSourceException extends IOException {

        public HttpDataSourceException(String message) {
            super(message);
        }
    }
}
