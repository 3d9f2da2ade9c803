// Stand-in for ExoPlayer's C (ExoPlayer is not served by any registry): the constants the code reads.
package com.google.android.exoplayer2;

public final class C {

    /** A time or duration that is not known yet. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
