package com.garrotor.advert.settings;

import androidx.annotation.NonNull;

import com.garrotor.advert.storage.Storage;

/**
 * Writes string values by key.
 */
public class PreferencesEditor extends BaseEditor implements Storage.Editor
{
    PreferencesEditor(@NonNull DataBuilder delegate)
    {
        super(delegate);
    }

    @Override
    public PreferencesEditor putString(String key, String value)
    {
        // Every string is stored encrypted, so it reads back only with the encryption flag set, in
        // the same store.
        put(key, value, true);
        return this;
    }
}
