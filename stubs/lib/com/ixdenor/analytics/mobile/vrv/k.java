// Stand-in for the viewability client's MoatAnalytics implementation, under the name MoatAnalytics.getInstance uses
// (not served by any registry): keeps the application, options and partner codes it is given.
package com.ixdenor.analytics.mobile.vrv;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

class k extends MoatAnalytics {

    private final List<String> nativeDisplayPartnerCodes = new ArrayList<>();
    private Application application;
    private MoatOptions options;

    @Override
    public void start(Application context) {
        start(new MoatOptions(), context);
    }

    @Override
    public void start(MoatOptions options, Application context) {
        this.options = options;
        application = context;
    }

    @Override
    public void prepareNativeDisplayTracking(String partnerCode) {
        nativeDisplayPartnerCodes.add(partnerCode);
    }

    /**
     * The application given to start, or null before it.
     */
    Application getApplication() {
        return application;
    }

    MoatOptions getOptions() {
        return options;
    }

    List<String> getNativeDisplayPartnerCodes() {
        return nativeDisplayPartnerCodes;
    }
}
