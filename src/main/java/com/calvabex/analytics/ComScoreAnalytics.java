package com.calvabex.analytics;

import android.content.Context;

import com.calvabex.mflib_common.R;
import com.comscore.PublisherConfiguration;

/**
 * comScore audience measurement.
 */
public class ComScoreAnalytics {

    /**
     * Starts measurement for the publisher id in resources.
     */
    public static void initComScore(Context context) {
        // The client is added before start, so measurement begins with the publisher id already
        // configured.
        com.comscore.Analytics.getConfiguration().addClient(new PublisherConfiguration.Builder()
                .publisherId(context.getString(R.string.comscore_publisher_id)).build());
        com.comscore.Analytics.start(context);
    }
}
