/*
 * Looks up two VerveAdSDK methods by reflection, each called with a Context and a null receiver:
 * one yields the SDK registry and the other the SDK configuration.
 */
package com.garrotor.advert.report;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.config.ConfigFetcher;
import com.garrotor.advert.config.SdkConfig;
import com.garrotor.advert.internal.AdvertUtils;
import com.garrotor.advert.settings.AdSdkRegistry;

import java.lang.reflect.Method;

class SdkReflector {

    @Nullable
    static AdSdkRegistry getSdkState(@Nullable Context context) {
        AdSdkRegistry result = null;
        if (context != null) {
            try {
                // A null context or any exception, including a failed cast, yields null, so
                // callers must check for it.
                Method getSettings = VerveAdSDK.class.getDeclaredMethod("al33zq", new Class[] {Context.class});
                getSettings.setAccessible(true);
                result = (AdSdkRegistry)getSettings.invoke(null, context);
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    @NonNull
    static SdkConfig getSdkComponents() {
        SdkConfig result;
        try {
            // Called with the app context from AdvertUtils, not a caller's context. On any
            // exception, a new ConfigFetcher supplies the configuration instead.
            Method getSdkComponents = VerveAdSDK.class.getDeclaredMethod("or8sd", new Class[] {Context.class});
            getSdkComponents.setAccessible(true);
            Context ctx = AdvertUtils.getAppContext();
            result = (SdkConfig)getSdkComponents.invoke(null, ctx);
        } catch (Exception ignored) {
            result = new ConfigFetcher().getConfig();
        }
        return result;
    }
}
