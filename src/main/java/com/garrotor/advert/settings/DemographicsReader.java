/*
 * Rebuilds a DemographicsInfo from the stored entries that DemographicsWriter fills, using the
 * same keys. Each enum is stored under its class's simple name, age and income as numeric strings,
 * and the key-value pairs as a JSON array under "other". Missing age or income reads as -1 and is
 * left unset; missing pairs come back as null.
 */
package com.garrotor.advert.settings;

import android.content.Context;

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

public final class DemographicsReader extends BaseSettings<DemographicsWriter> {

    DemographicsReader(@NonNull Context ctx) {
        super(ctx, DemographicsWriter.class);
    }

    /**
     * Get the stored demographics data
     */

    public DemographicsInfo readDemographics() {

        DemographicsInfo result = new DemographicsInfo();

        // Each enum lookup receives the stored string, or null when that key is absent.
        result.setAgeRange(VWAgeRange.getAgeRangeForValue(readValue(VWAgeRange.class.getSimpleName())));
        result.setIncomeRange(VWIncomeRange.getIncomeRangeForValue(readValue(VWIncomeRange.class.getSimpleName())));
        result.setEducation(VWEducation.getEducationForValue(readValue(VWEducation.class.getSimpleName())));
        result.setEthnicity(VWEthnicity.getEthnicityForValue(readValue(VWEthnicity.class.getSimpleName())));
        result.setMaritalStatus(VWMaritalStatus.getMaritalStatusForValue(readValue(VWMaritalStatus.class.getSimpleName())));
        result.setGender(VWGender.getGenderForValue(readValue(VWGender.class.getSimpleName())));
        result.setKeyValuePairs(readPairs());

        try {
            // Only positive values are set; a stored non-number throws NumberFormatException,
            // which is ignored, so setAge is not called.
            int age = Integer.parseInt(readValue("age"));
            if (age > 0) {
                result.setAge(age);
            }
        } catch (NumberFormatException e) {
            // ignore
        }

        try {
            int income = Integer.parseInt(readValue("income"));
            if (income > 0) {
                result.setIncome(income);
            }
        } catch (NumberFormatException e) {
            // ignore
        }

        return result;
    }

    @Nullable
    private String readValue(@NonNull String key) {

        String value = get(key, null, true);
        // An absent age or income reads as "-1", so parseInt succeeds and the positive check skips
        // it; other absent keys stay null.
        if (value == null) {
            if (key.equals("age") || key.equals("income")) {
                value = String.valueOf(-1);
            }
        }
        return value;
    }

    @Nullable
    private ArrayList<Pair<String, String>> readPairs() {
        JSONArray data = readJson();

        // Returns null, not an empty list, when nothing usable is stored.
        if (data != null) {
            ArrayList<Pair<String, String>> pairs = new ArrayList<>();

            // An entry lacking "key" or "value" throws JSONException and is skipped; the others
            // keep their order.
            for (int i = 0; i < data.length(); i++) {
                try {
                    JSONObject json = data.getJSONObject(i);
                    Pair<String, String> pair = new Pair<>(
                            json.getString("key"),
                            json.getString("value"));
                    pairs.add(pair);
                } catch (JSONException e) {
                    // ignore
                }
            }

            return pairs;
        }
        return null;
    }

    /**
     * Get any json data
     */
    private JSONArray readJson() {
        try {
            // A missing or unparsable value, surfacing as JSONException or NullPointerException,
            // yields null.
            return new JSONArray(get("other", null, true));
        } catch (JSONException | NullPointerException e) {

        }
        return null;
    }

    @Override
    String getPreferencesName() {
        return "DemographicsData";
    }

    @Override
    String getEncryptionKey() {
        return "mncxvhjfdsui";
    }
}
