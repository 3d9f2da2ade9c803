/*
 * Reads the session store named internal_session_settings, returning 0 for an unset start
 * timestamp.
 */
package com.garrotor.advert.settings;

import android.content.Context;

import androidx.annotation.NonNull;

public final class SessionSettings extends BaseSettings<SessionEditor>
{
    SessionSettings(@NonNull Context context)
    {
        super(context, SessionEditor.class);
    }

    public long getSessionStartTimestamp()
    {
        return get("session_start_timestamp", 0L, true);
    }

    public String getSessionId()
    {
        // Defaults to the string "0" rather than null, so an unset id reads as "0".
        return get("Session.Id", "0", true);
    }

    @Override
    String getPreferencesName()
    {
        return "internal_session_settings";
    }

    @Override
    String getEncryptionKey()
    {
        return "jhkdsajkl78";
    }

}
