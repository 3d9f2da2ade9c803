/*
 * Reads the SDK mode and the partner keyword from the support store.
 */
package com.garrotor.advert.settings;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class SupportSettings extends BaseSettings<SupportEditor>
{
    SupportSettings(@NonNull Context context)
    {
        super(context, SupportEditor.class);
    }

    public int getSdkMode()
    {
        // Returns -1 while no mode is stored, which lies outside the 0 to 1 range that
        // SupportEditor annotates, so unset can be told apart from a set mode.
        return get("VerveAdSDK.SdkMode", -1, true);
    }

    @Nullable
    public String getPartnerKeyword()
    {
        // Returns null until a keyword has been written.
        return get("verve_sdk_partner_keyword", null, true);
    }

    @Override
    String getPreferencesName()
    {
        return "VerveSupportSettings.SupportSettings";
    }

    @Override
    String getEncryptionKey()
    {
        return "nmcvxjhklas";
    }
}
