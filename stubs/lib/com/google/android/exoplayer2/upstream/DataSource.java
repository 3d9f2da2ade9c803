// Stand-in for ExoPlayer's DataSource (ExoPlayer is not served by any registry): only its Factory, which here opens
// a media URI once to find out whether it can be read.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {

    /**
     * ExoPlayer's Factory has createDataSource instead.
     */
    interface Factory {

        /**
         * Opens the media at the URI and closes it again; throws when it cannot be read.
         */
        void open(Uri uri) throws IOException;
    }
}
