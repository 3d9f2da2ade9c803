/*
 * Serializes a list of StatisticsSnapshot records into one JSON array string and stores it
 * encrypted under PayloadFailData, in the shape that PayloadFailSettings.getFailRecords parses
 * back.
 */
package com.garrotor.advert.settings;

import androidx.annotation.NonNull;

import com.garrotor.advert.reporting.StatisticsSnapshot;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayloadFailEditor extends BaseEditor implements PayloadFailEditorApi
{

    @SuppressWarnings("WeakerAccess")
    PayloadFailEditor(@NonNull DataBuilder delegate)
    {
        super(delegate);
    }

    public PayloadFailEditor setFailRecords(List records)
    {
        JSONArray jArr = new JSONArray();
        // The raw List is scanned element by element and anything that is not a StatisticsSnapshot
        // is skipped, so an empty list, or one holding no snapshots, stores "[]".
        for(Object r : records)
        {
            if(r instanceof StatisticsSnapshot)
            {
                StatisticsSnapshot s = (StatisticsSnapshot)r;
                try {
                    // Each record becomes an object with attemptNumber, statusCode, size and
                    // timestamp at the top level plus nested connectivity and location objects;
                    // these key names must match the ones read in PayloadFailSettings.
                    JSONObject jObj = new JSONObject();
                    jObj.put("attemptNumber", s.getPageRatio());
                    jObj.put("statusCode", s.getSignalLevel());
                    jObj.put("size", s.getMemory());
                    jObj.put("timestamp", s.getTimestamp());

                    JSONObject con = new JSONObject();
                    con.put("type", s.getNetworkType());
                    con.put("bandwidth", s.getCarrier());
                    jObj.put("connectivity", con);

                    JSONObject loc = new JSONObject();
                    loc.put("lat", s.getLatitude());
                    loc.put("long", s.getLongitude());
                    loc.put("regions", s.getDeviceId());
                    jObj.put("location", loc);

                    // A record is added only after all its puts succeed, so one that throws
                    // JSONException is dropped rather than stored half filled.
                    jArr.put(jObj);

                }
                catch (JSONException e)
                { }
            }
        }
        // The whole array replaces any earlier value, so new records are not appended to what is
        // already stored.
        put("PayloadFailData", jArr.toString(), true);

        return this;
    }
}
