/*
 * Stores a DemographicsInfo as preference entries that DemographicsReader reads back.
 * setDemographics wipes all stored data first, then writes only values that differ from their
 * defaults, each committed immediately, so a default is represented by an absent key. The
 * key-value pairs are stored together as one JSON array string.
 */
package com.garrotor.advert.settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.garrotor.advert.demographics.DemographicsInfo;
import com.garrotor.advert.demographics.VWAgeRange;
import com.garrotor.advert.demographics.VWEducation;
import com.garrotor.advert.demographics.VWEthnicity;
import com.garrotor.advert.demographics.VWGender;
import com.garrotor.advert.demographics.VWIncomeRange;
import com.garrotor.advert.demographics.VWMaritalStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DemographicsWriter extends BaseEditor implements DemographicsBuilder {

    DemographicsWriter(@NonNull DataBuilder builder) {
        super(builder);
    }

    /**
     * Store demographics
     * @param demographics
     *          The demographics
     * @return this
     */

    public DemographicsWriter setDemographics(DemographicsInfo demographics) {

        // Clearing first means a field reset to its default is removed rather than keeping an
        // older value; a null argument leaves everything cleared.
        clear();

        if (demographics != null) {
            // Age -1 means unset: "-1" equals the default, so no "age" key is written, and the
            // reader's fallback turns that absence back into -1.
            putIfChanged("age", String.valueOf(demographics.getAge()), String.valueOf(-1));
            putIfChanged(VWAgeRange.class.getSimpleName(), demographics.getAgeRange().toString(), VWAgeRange.UNKNOWN.toString());
            putIfChanged("income", String.valueOf(demographics.getIncome()), String.valueOf(-1));
            putIfChanged(VWIncomeRange.class.getSimpleName(), demographics.getIncomeRange().toString(), VWIncomeRange.UNKNOWN.toString());
            putIfChanged(VWGender.class.getSimpleName(), demographics.getGender().toString(), VWGender.UNKNOWN.toString());
            putIfChanged(VWEducation.class.getSimpleName(), demographics.getEducation().toString(), VWEducation.UNKNOWN.toString());
            putIfChanged(VWEthnicity.class.getSimpleName(), demographics.getEthnicity().toString(), VWEthnicity.UNKNOWN.toString());
            putIfChanged(VWMaritalStatus.class.getSimpleName(), demographics.getMaritalStatus().toString(), VWMaritalStatus.UNKNOWN.toString());
            putPairs(demographics.getKeyValuePairs());
        }

        return this;
    }

    /**
     * Put if changed compared to default
     */
    private void putIfChanged(@NonNull String key, @NonNull String value, @Nullable String defaultVal) {

        // Compares string forms; enum values are compared by toString against their UNKNOWN
        // constant.
        if (!value.equals(defaultVal)) {
            put(key, value, true);
        }
    }

    /**
     * Store arbitrary key value pairs
     */

    private void putPairs(@Nullable ArrayList<Pair<String, String>> pairs) {

        // Null pairs write no "other" key, so the reader returns null; an empty list writes "[]"
        // and reads back as an empty list.
        if (pairs != null) {
            JSONArray data = new JSONArray();

            for (Pair<String, String> keyValue : pairs) {
                try {
                    // Each pair becomes an object with "key" and "value"; a null second leaves no
                    // "value" field, so the reader later skips that pair.
                    JSONObject json = new JSONObject();
                    json.put("key", keyValue.first);
                    json.put("value", keyValue.second);
                    data.put(json);
                } catch (JSONException e) {
                    // ignore
                }
            }

            putJson(data);
        }
    }

    /**
     * Store any json data
     */
    private void putJson(JSONArray data) {
        // Stored under "other", the key readJson parses.
        put("other", data.toString(), true);
    }
}
