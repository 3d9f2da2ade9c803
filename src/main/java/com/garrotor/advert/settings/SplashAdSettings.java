/*
 * Reads the last splash ad time from the SplashAd store, returning 0 when none has been stored.
 */
package com.garrotor.advert.settings;

import android.content.Context;

import androidx.annotation.NonNull;

public final class SplashAdSettings extends BaseSettings<SplashAdEditor>
{
    SplashAdSettings(@NonNull Context context)
    {
        super(context, SplashAdEditor.class);
    }

    public long getLastSplashAdTime()
    {
        return get("splashad_last", 0L, true);
    }

    @Override
    String getPreferencesName()
    {
        return "SplashAd";
    }
    @Override
    String getEncryptionKey()
    {
        return "yuiweggfasdf";
    }
}
