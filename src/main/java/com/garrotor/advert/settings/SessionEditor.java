/*
 * Writes the session start timestamp and session id, each encrypted, under the keys that
 * SessionSettings reads.
 */
package com.garrotor.advert.settings;

import androidx.annotation.NonNull;

public class SessionEditor extends BaseEditor implements EventBuilder
{
    SessionEditor(@NonNull DataBuilder delegate)
    {
        super(delegate);
    }

    public SessionEditor setSessionStartTimestamp(long value)
    {
        put("session_start_timestamp", value, true);
        return this;
    }

    /**
     * The string is stored as given, and SessionSettings falls back to "0" only when no id was
     * written.
     */
    public SessionEditor setSessionId(String value)
    {
        put("Session.Id", value, true);
        return this;
    }
}
