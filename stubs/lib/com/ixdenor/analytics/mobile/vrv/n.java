// Stand-in for the viewability client's error reporter, under the name the callers use (not served by any
// registry): logs the error.
package com.ixdenor.analytics.mobile.vrv;

import android.util.Log;

class n {

    static void a(Exception e) {
        Log.w("MoatAnalytics", "viewability tracking error", e);
    }
}
