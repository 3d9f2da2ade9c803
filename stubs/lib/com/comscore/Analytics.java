// Stand-in for the comScore analytics SDK's Analytics (the SDK is not served by any registry): holds the configuration
// and whether measurement was started; there is no comScore server, so nothing is sent.
package com.comscore;

import android.content.Context;

public final class Analytics {

    private static final Configuration configuration = new Configuration();
    private static Context context;

    private Analytics() {
    }

    public static Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Starts measurement for the configured publishers.
     */
    public static synchronized void start(Context context) {
        Analytics.context = context.getApplicationContext();
    }

    /**
     * The application context measurement was started with, or null before start.
     */
    public static synchronized Context getContext() {
        return context;
    }
}
