// Stand-in for the viewability client's error reporter, under the name the callers use (not served by any
// registry): logs the error and keeps the last one.
package com.ixdenor.analytics.mobile.vrv;

import android.util.Log;

class n {

    private static Exception last;

    static void a(Exception e) {
        last = e;
        Log.w("MoatAnalytics", "viewability tracking error", e);
    }

    /**
     * The last error reported, or null.
     */
    static Exception last() {
        return last;
    }
}
