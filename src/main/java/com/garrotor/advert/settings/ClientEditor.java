package com.garrotor.advert.settings;

import androidx.annotation.NonNull;

/**
 * Writes the values ClientSettings reads; keys must match.
 */
public class ClientEditor extends BaseEditor
{
    ClientEditor(@NonNull DataBuilder delegate)
    {
        super(delegate);
    }

    /**
     * Sets the url the configuration is fetched from; the marker "?noEnc=1" asks for it unencrypted.
     */
    public ClientEditor setConfigUrl(String value)
    {
        // The key must match the one ClientSettings reads, or the url is written but never found.
        put("Client.ConfigUrl", value, true);
        return this;
    }
}
