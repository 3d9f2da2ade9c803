package com.garrotor.advert.reporting;

import android.content.Context;

import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.settings.AdSdkRegistry;

/**
 * The stored configuration state.
 */
final class ConfigManager {

    private ConfigManager() {
    }

    /**
     * Clears the stored configuration and its request state.
     */
    static void clear(Context context) {
        AdSdkRegistry registry = VerveAdSDK.getRegistry(context);
        // Without a registry the call does nothing and raises no error.
        if (registry != null) {
            registry.createConfigSettings(context).edit(context).clear();
        }
    }
}
