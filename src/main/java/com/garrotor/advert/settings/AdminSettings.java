/*
 * Reads the preferences store named "Admin", whose one getter returns an encrypted string value,
 * or null when nothing is stored under its key.
 */
package com.garrotor.advert.settings;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Preferences for the Admin store.
 */
public final class AdminSettings extends BaseSettings<AdminEditor>
{
    AdminSettings(@NonNull Context context)
    {
        super(context, AdminEditor.class);
    }

    @Nullable
    public String getAdminDiagnosticsEndpoint()
    {
        // The true flag reads the value as encrypted, and null is the default returned when the
        // key has no value.
        return get("Admin_AdminDiagnosticsEndpoint", null, true);
    }

    @Override
    String getPreferencesName()
    {
        return "Admin";
    }

    @Override
    String getEncryptionKey()
    {
        return "nmcvnm908";
    }
}
