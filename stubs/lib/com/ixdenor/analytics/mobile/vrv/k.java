// Stand-in for the viewability client's MoatAnalytics implementation, under the name MoatAnalytics.getInstance uses
// (not served by any registry): keeps the application it is given.
package com.ixdenor.analytics.mobile.vrv;

import android.app.Application;

class k extends MoatAnalytics {

    private Application application;

    @Override
    public void start(Application context) {
        start(new MoatOptions(), context);
    }

    @Override
    public void start(MoatOptions options, Application context) {
        application = context;
    }

    @Override
    public void prepareNativeDisplayTracking(String partnerCode) {
    }

    /**
     * The application given to start, or null before it.
     */
    Application getApplication() {
        return application;
    }
}
