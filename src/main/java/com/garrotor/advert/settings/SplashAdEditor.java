/*
 * Writes the last splash ad time and the paused-for-splash-ad flag, both encrypted, into the
 * splash ad store.
 */
package com.garrotor.advert.settings;

import androidx.annotation.NonNull;

public class SplashAdEditor extends BaseEditor implements SplashAdEditorApi
{
    SplashAdEditor(@NonNull DataBuilder delegate)
    {
        super(delegate);
    }

    public SplashAdEditor setLastSplashAdTime(long lastSplashAdTime)
    {
        // This is the same key that SplashAdSettings.getLastSplashAdTime reads, which returns 0
        // until a value is set here.
        put("splashad_last", lastSplashAdTime, true);
        return this;
    }

    public SplashAdEditor setPausedForSplashAd(boolean pausedForSplashAd)
    {
        put("SplashAdActivity.PausedForSplashAd", pausedForSplashAd, true);
        return this;
    }
}
