/*
 * Reads the stored advertising id, its limit-ad-tracking flag and the ad notifications string from
 * the verveapi store.
 */
package com.garrotor.advert.settings;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class VerveApiSettings extends BaseSettings<VerveApiEditor>
{
    VerveApiSettings(@NonNull Context context)
    {
        super(context, VerveApiEditor.class);
    }

    @Nullable
    public String getGoogleId()
    {
        // Returns null while the key is unset; after the editor's clearGoogleIds it reads as the
        // empty string instead.
        return get("g_id", null, true);
    }

    /**
     * Indicates that Google's Advertising ID is a LAT value or not.
     */
    public boolean isGoogleIsLat()
    {
        return get("g_isLAT", false, true);
    }

    public String getAdNotifications()
    {
        return get("ad_notifications","",true);
    }

    /**
     * has checks for the key itself, so an ad notifications value stored as "" still counts as
     * present, even though getAdNotifications returns the same "" as when unset.
     */
    public boolean hasAdNotifications()
    {
        return has("ad_notifications");
    }

    @Override
    String getPreferencesName()
    {
        return "verveapi";
    }

    @Override
    String getEncryptionKey()
    {
        return "hjsdgfhjk89";
    }
}
