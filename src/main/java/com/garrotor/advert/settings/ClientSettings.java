package com.garrotor.advert.settings;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The server settings.
 */
public final class ClientSettings extends BaseSettings<ClientEditor>
{
    ClientSettings(@NonNull Context context)
    {
        super(context, ClientEditor.class);
    }

    /**
     * @return the url the configuration is fetched from, or null to use the default one
     */
    @Nullable
    public String getConfigUrl()
    {
        // Read with the encryption flag: a value written unencrypted or by another store reads as
        // null, so the default is returned.
        return get("Client.ConfigUrl", null, true);
    }

    @Override
    String getPreferencesName()
    {
        return "Client.Settings";
    }

    @Override
    String getEncryptionKey()
    {
        return "qzpwlcnt217";
    }
}
