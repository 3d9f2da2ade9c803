/*
 * Reads back the failure records written by PayloadFailEditor, either rebuilt as
 * StatisticsSnapshot objects or as the raw JSON array string. Both getters read the encrypted
 * PayloadFailData key and default to "[]", so an unset store yields an empty list or "[]".
 */
package com.garrotor.advert.settings;

import android.content.Context;

import androidx.annotation.NonNull;

import com.garrotor.advert.reporting.StatisticsSnapshot;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PayloadFailSettings extends BaseSettings<PayloadFailEditor>
{

	/**
	 * This constructor is called from SettingsProvider. Do NOT create an instance directly from outside code.
	 */
	@SuppressWarnings({"WeakerAccess, UnusedDeclaration"})
    PayloadFailSettings(@NonNull Context context)
	{
		super(context, PayloadFailEditor.class);
	}

    public List<StatisticsSnapshot> getFailRecords()
    {
        List<StatisticsSnapshot> out = new ArrayList<>();
        String s = get("PayloadFailData", "[]", true);
        try {
            JSONArray jArr = new JSONArray(s);
            // Entries are read in stored order, and a field that is absent leaves that snapshot
            // property as the StatisticsSnapshot constructor set it.
            for (int i = 0; i < jArr.length(); i++) {
                JSONObject jo = jArr.getJSONObject(i);
                StatisticsSnapshot e = new StatisticsSnapshot();

                // attemptNumber and size are read with getString and passed to parsePageRatio and
                // setMemory, while statusCode and timestamp are read with getInt and getLong.
                if (jo.has("attemptNumber")) e.parsePageRatio(jo.getString("attemptNumber"));
                if (jo.has("statusCode")) e.setSignalLevel(jo.getInt("statusCode"));
                if (jo.has("size")) e.setMemory(jo.getString("size"));
                if (jo.has("timestamp")) e.setTimestamp(jo.getLong("timestamp"));

                // The nested objects are optional, and each inner key is checked on its own.
                if(jo.has("connectivity"))
                {
                    JSONObject con = jo.getJSONObject("connectivity");
                    if(con.has("type")) e.setNetworkType(con.getString("type"));
                    if(con.has("bandwidth")) e.setCarrier(con.getString("bandwidth"));
                }

                if(jo.has("location"))
                {
                    JSONObject loc = jo.getJSONObject("location");
                    if(loc.has("lat")) e.setLatitude(loc.getString("lat"));
                    if(loc.has("long")) e.setLongitude(loc.getString("long"));
                    if(loc.has("regions")) e.setDeviceId(loc.getString("regions"));
                }

                out.add(e);
            }
        }
        catch(JSONException e){}
        // A JSONException at any point stops parsing and returns the records built so far, so a
        // bad third entry yields the first two, and an unparsable string yields an empty list.
        return out;
    }

	public String getFailRecordsJson()
    {
        // Returns the stored text unparsed, including any entries that getFailRecords would stop
        // at.
        return get("PayloadFailData", "[]", true);
    }

	@Override
    String getPreferencesName() {
        return "Settings.PayloadFailData";
    }

	@Override
    String getEncryptionKey() {
        return "kfsjhgs445";
    }
}
