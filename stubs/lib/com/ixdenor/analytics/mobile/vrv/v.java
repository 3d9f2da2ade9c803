// Stand-in for the viewability client's fallback, under the names MoatAnalytics.getInstance uses (not served by any
// registry): v.a is the MoatAnalytics that does nothing.
package com.ixdenor.analytics.mobile.vrv;

import android.app.Application;

class v {

    static class a extends MoatAnalytics {

        @Override
        public void start(Application context) {
        }

        @Override
        public void start(MoatOptions options, Application context) {
        }

        @Override
        public void prepareNativeDisplayTracking(String partnerCode) {
        }
    }
}
