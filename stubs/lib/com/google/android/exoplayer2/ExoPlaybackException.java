// Stand-in for ExoPlayer's ExoPlaybackException (ExoPlayer is not served by any registry): a playback failure. The
// stand-in player fails only when its media cannot be read, so every error is of TYPE_SOURCE.
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {

    /** The media could not be loaded; getSourceException gives the cause. */
    public static final int TYPE_SOURCE = 0;

    public final int type;

    ExoPlaybackException(IOException sourceException) {
        super(sourceException);
        type = TYPE_SOURCE;
    }

    public IOException getSourceException() {
        return (IOException) getCause();
    }
}
