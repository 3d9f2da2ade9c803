/*
 * Writes the configuration request store: the result key, the daily sequence id record and the
 * last configuration call time, each encrypted.
 */
package com.garrotor.advert.settings;

import androidx.annotation.NonNull;

public class ConfigEditor extends BaseEditor implements ConversionBuilder
{
    ConfigEditor(@NonNull DataBuilder delegate)
    {
        super(delegate);
    }

    public ConfigEditor setResultKey(String value)
    {
        put("ConfigurationRequest.Settings.ResultKey", value, true);
        return this;
    }

    public ConfigEditor setSequenceIdInfo(int nextSequenceId)
    {
        // Stores "day;next" as built by ConfigSettings.buildSequenceIdInfo, so day 45 with id 7
        // gives "45;7", which nextSequenceId later splits on the semicolon.
        put("ConfigurationRequest.Settings.SequenceIdInfo", ConfigSettings.buildSequenceIdInfo(nextSequenceId), true);
        return this;
    }

    public ConfigEditor setLastConfigCall(long lastConfigCall)
    {
        put("ConfigurationRequest.LastConfigCall", lastConfigCall, true);
        return this;
    }
}
