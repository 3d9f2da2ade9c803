// Stand-in for the Baron weather SDK's ApplicationContextManager (a vendor SDK no registry serves): holds the
// context the SDK works in.
package com.baronweather.forecastsdk.controllers;

import android.content.Context;

public final class ApplicationContextManager {

    private static final ApplicationContextManager instance = new ApplicationContextManager();

    private volatile Context context;

    private ApplicationContextManager() {
    }

    public static ApplicationContextManager getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
