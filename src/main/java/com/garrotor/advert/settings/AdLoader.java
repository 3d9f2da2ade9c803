package com.garrotor.advert.settings;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Preferences for the ad loader store.
 */
public final class AdLoader extends BaseSettings<PreferencesEditor>
{
    AdLoader(@NonNull Context context)
    {
        super(context, PreferencesEditor.class);
    }

    @Override
    String getPreferencesName()
    {
        // Renaming the store leaves values saved under the old name unread.
        return "AdLoader.Settings";
    }

    @Override
    String getEncryptionKey()
    {
        return "pwoeiruty741";
    }
}
