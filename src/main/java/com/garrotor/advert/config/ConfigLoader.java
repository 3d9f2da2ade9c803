package com.garrotor.advert.config;

import android.content.Context;

import com.garrotor.advert.VerveAdSDK;

import java.lang.reflect.Method;

public abstract class ConfigLoader {

    /**
     * Obtains the SDK configuration through VerveAdSDK, falling back to a default configuration.
     *
     * @param context The application context.
     * @return The SDK configuration.
     */
    protected static SdkConfig loadConfig(Context context) {
        // The method is invoked with a null receiver, so it must be static. Any Exception,
        // including a failed cast, falls back to ConfigFetcher, but a null result is returned as
        // is.
        try {
            final Method configMethod = VerveAdSDK.class.getDeclaredMethod("or8sd", Context.class);
            configMethod.setAccessible(true);
            return (SdkConfig) configMethod.invoke(null, context);
        } catch (Exception e) {
            // fall back to a default configuration
        }

        return new ConfigFetcher().getConfig();
    }
}
