package com.garrotor.advert.settings;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Preferences for the storage reader store.
 */
public final class StorageReader extends BaseSettings<PreferencesEditor>
{
    StorageReader(@NonNull Context context)
    {
        super(context, PreferencesEditor.class);
    }

    @Override
    String getPreferencesName()
    {
        return "StorageReader.Settings";
    }

    @Override
    String getEncryptionKey()
    {
        // Each store has its own key, so values cannot be read across StorageReader,
        // StorageSession and the other stores.
        return "mxncbvaq385";
    }
}
