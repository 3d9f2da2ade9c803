package com.garrotor.advert.settings;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.util.Calendar;
import java.util.Locale;

public final class ConfigSettings extends BaseSettings<ConfigEditor>
{
    ConfigSettings(@NonNull Context context)
    {
        super(context, ConfigEditor.class);
    }

    public boolean hasResultKey()
    {
        return this.has("ConfigurationRequest.Settings.ResultKey");
    }

    /**
     * Get the resultKey if one is set.
     *
     * @return the resultKey, or null if one's not been set
     */
    @Nullable
    public String getResultKey()
    {
        return get("ConfigurationRequest.Settings.ResultKey", null, true);
    }

    /**
     * Generates the next sequenceId for the particular day.
     *
     * @param context the Context to use
     * @return an incrementing sequenceId
     */
    @WorkerThread
    public synchronized int nextSequenceId(Context context)
    {
        String sequenceIdInfo = get("ConfigurationRequest.Settings.SequenceIdInfo", null, true);
        if(sequenceIdInfo == null)
        {
            // First call ever returns 1 and stores 2 as the next value.
            edit(context).setSequenceIdInfo(2).commit();
            return 1;
        }
        else
        {
            String[] pieces = sequenceIdInfo.split(";");
            if(pieces.length == 2)
            {
                try
                {
                    int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                    int day = Integer.parseInt(pieces[0]);
                    // DAY_OF_YEAR has no year, so the same day a year later continues the old
                    // count.
                    if(day == today)
                    {
                        // E.g. stored "45;3" on day 45 returns 3 and stores "45;4".
                        int sequenceId = Integer.parseInt(pieces[1]);
                        edit(context).setSequenceIdInfo(sequenceId + 1).commit();
                        return sequenceId;
                    }
                    else
                    {
                        // day advanced, reset sequenceId
                        edit(context).setSequenceIdInfo(2).commit();
                        return 1;
                    }
                }
                catch(Exception ignored){ }
            }

            // erroneous info
            return 1;
        }
    }

    static String buildSequenceIdInfo(int nextSequenceId)
    {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // Locale.US keeps the digits ASCII so Integer.parseInt can read them back.
        return String.format(Locale.US, "%d;%d", today, nextSequenceId);
    }

    /**
     * Gets an epoch timestamp of the last configuration call.
     *
     * @return the stored epoch timestamp, or 0 if nothing has been saved
     */
    public long getLastConfigCall()
    {
        return get("ConfigurationRequest.LastConfigCall", 0L ,true);
    }

    @Override
    String getPreferencesName()
    {
        return "ConfigurationRequest.Settings";
    }

    @Override
    String getEncryptionKey()
    {
        return "kldwfi34562";
    }
}
