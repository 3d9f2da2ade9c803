// Stand-in for the comScore analytics SDK's Analytics (the SDK is not served by any registry): holds the configuration;
// there is no comScore server, so nothing is sent.
package com.comscore;

import android.content.Context;

public final class Analytics {

    private static final Configuration configuration = new Configuration();

    private Analytics() {
    }

    public static Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Starts measurement for the configured publishers.
     */
    public static synchronized void start(Context context) {
    }
}
