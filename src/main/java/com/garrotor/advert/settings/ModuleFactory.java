package com.garrotor.advert.settings;

import android.content.Context;

/**
 * Creates the settings modules, each tied to a context. The method names don't match their return
 * types, so pick the method by the type it returns.
 */
public interface ModuleFactory {

    AnalyticsSettings createDownloader(Context context);
    SessionSettings createTracker(Context context);
    SplashAdSettings createLocator(Context context);
    AdminSettings createSessionTracker(Context context);
    ConfigSettings createSender(Context context);
    SupportSettings createConfig(Context context);
    DemographicsReader createDemographicsReader(Context context);
    StorageReader createCache(Context context);
    StorageSession createRenderer(Context context);
    AdLoader createAdLoader(Context context);
    VerveApiSettings createReporter(Context context);
}
