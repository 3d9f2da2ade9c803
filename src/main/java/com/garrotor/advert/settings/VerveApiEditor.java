package com.garrotor.advert.settings;

import androidx.annotation.NonNull;

public class VerveApiEditor extends BaseEditor implements VerveApiEditorApi
{
    /**
     * Overrides clear so only the Google id and LAT flag are reset; other keys in this store, such
     * as ad_notifications, are left.
     */
    @Override
    public DataBuilder clear()
    {
        return clearGoogleIds();
    }

    VerveApiEditor(@NonNull DataBuilder delegate)
    {
        super(delegate);
    }

    public VerveApiEditor setGoogleId(String value)
    {
        put("g_id", value, true);
        return this;
    }

    /**
     * Sets whether Google's advertising id is for LAT or not
     *
     * @param isLat True if the value from Google is for LAT
     */
    public VerveApiEditor setGoogleIsLat(boolean isLat)
    {
        put("g_isLAT", isLat, true);
        return this;
    }

    public VerveApiEditor setAdNotifications(String value)
    {
        put("ad_notifications", value, true);
        return this;
    }

    public VerveApiEditor clearGoogleIds()
    {
        // Writes an empty string rather than removing the key, so getGoogleId returns "" rather
        // than null afterwards.
        setGoogleId("");
        setGoogleIsLat(false);
        return this;
    }
}
