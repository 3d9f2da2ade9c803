package com.garrotor.advert.vast;

import android.content.Context;

import androidx.annotation.NonNull;

import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.config.ConfigFetcher;
import com.garrotor.advert.config.SdkConfig;
import com.garrotor.advert.internal.AdvertUtils;

import java.lang.reflect.Method;

class SdkAccessor {

    @NonNull
    static SdkConfig getSdkSettings() {
        // the configuration is obtained reflectively from VerveAdSDK
        try {
            // prepare to access the function in VerveAdSDK
            Class<?> vas = VerveAdSDK.class;
            // This looks up a private static method on VerveAdSDK by name. Renaming that method
            // makes this lookup fail at runtime.
            Method method = vas.getDeclaredMethod("or8sd", Context.class);
            method.setAccessible(true);

            // reflectively call the bound method to get the config
            SdkConfig config = (SdkConfig)method.invoke(null, AdvertUtils.getAppContext());

            // if getting config using VerveAdSDK succeeds, return the result
            return config;
        } catch (Exception e) {
            // something went wrong, we failed to get an SDK config, so we'll create one in a regular way
            ConfigFetcher fetcher = new ConfigFetcher();
            return fetcher.getConfig();
        }
    }
}
