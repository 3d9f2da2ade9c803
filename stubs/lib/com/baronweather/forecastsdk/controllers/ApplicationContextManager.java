// Stand-in for the Baron weather SDK's ApplicationContextManager (a vendor SDK no registry serves): takes the
// context the SDK works in; nothing reads it back, so it is not kept.
package com.baronweather.forecastsdk.controllers;

import android.content.Context;

public final class ApplicationContextManager {

    private static final ApplicationContextManager instance = new ApplicationContextManager();

    private ApplicationContextManager() {
    }

    public static ApplicationContextManager getInstance() {
        return instance;
    }

    public void setContext(Context context) {
    }
}
