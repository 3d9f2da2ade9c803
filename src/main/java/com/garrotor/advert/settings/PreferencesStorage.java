package com.garrotor.advert.settings;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.storage.Storage;

/**
 * String values by key; holds the network statistics.
 */
public final class PreferencesStorage extends BaseSettings<PreferencesEditor> implements Storage
{
    PreferencesStorage(@NonNull Context context)
    {
        super(context, PreferencesEditor.class);
    }

    @Nullable
    @Override
    public String getString(String key)
    {
        // Reads with the encryption flag to match PreferencesEditor.putString; a value stored
        // unencrypted or by another store gives null.
        return get(key, null, true);
    }

    @Override
    String getPreferencesName()
    {
        return "Preferences.Storage";
    }

    @Override
    String getEncryptionKey()
    {
        return "vbnqwoeir563";
    }
}
