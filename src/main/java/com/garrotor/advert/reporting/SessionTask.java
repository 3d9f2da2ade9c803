package com.garrotor.advert.reporting;

import android.content.Context;

import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.config.PrefixFilter;
import com.garrotor.advert.settings.AdSdkRegistry;

/**
 * The task of job 2003. The SDK holds no session data to report; the task clears the stored session.
 */
class SessionTask extends AbstractTask<PrefixFilter> {

    /**
     * Clears the stored session id and start time.
     */
    static void clear(Context context) {
        AdSdkRegistry registry = VerveAdSDK.getRegistry(context);
        // Without a registry the call does nothing and raises no error.
        if (registry != null) {
            registry.createSessionSettings(context).edit(context).clear();
        }
    }

    @Override
    public int getTypeId() {
        return 2003;
    }
}
