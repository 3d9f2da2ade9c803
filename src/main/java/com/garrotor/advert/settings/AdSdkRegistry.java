package com.garrotor.advert.settings;

import android.content.Context;

/**
 * The SDK's settings stores, each tied to a context.
 */
public interface AdSdkRegistry extends ModuleFactory
{
    PayloadManagerSettings getPayloadManagerSettings(Context context);

    PayloadFailSettings getPayloadFailSettings(Context context);

    /**
     * @return the server settings
     */
    ClientSettings getClientSettings(Context context);

    /**
     * @return the storage of the network statistics
     */
    PreferencesStorage getPreferencesStorage(Context context);
}
