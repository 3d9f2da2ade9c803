package com.garrotor.advert.settings;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Preferences for the storage session store.
 */
public final class StorageSession extends BaseSettings<PreferencesEditor>
{
    StorageSession(@NonNull Context context)
    {
        super(context, PreferencesEditor.class);
    }

    @Override
    String getPreferencesName()
    {
        return "StorageSession.Settings";
    }

    @Override
    String getEncryptionKey()
    {
        // Each store has its own key, so values cannot be read across StorageSession,
        // StorageReader and the other stores.
        return "lkqjwhe902";
    }
}
