/*
 * Creates each settings module for a given Context, one factory method per module type.
 * DemographicsReader's constructor is package-private, so code outside this package has to obtain
 * a reader through createDemographicsReader.
 */
package com.garrotor.advert.settings;

import android.content.Context;

/**
 * Creates the settings modules, each tied to a context.
 */
public interface ModuleFactory {

    AnalyticsSettings createAnalyticsSettings(Context context);
    SessionSettings createSessionSettings(Context context);
    SplashAdSettings createSplashAdSettings(Context context);
    AdminSettings createAdminSettings(Context context);
    ConfigSettings createConfigSettings(Context context);
    SupportSettings createSupportSettings(Context context);
    DemographicsReader createDemographicsReader(Context context);
    StorageReader createStorageReader(Context context);
    StorageSession createStorageSession(Context context);
    AdLoader createAdLoader(Context context);
    VerveApiSettings createVerveApiSettings(Context context);
}
