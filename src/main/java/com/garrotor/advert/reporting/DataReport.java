/*
 * Serialises a report's ad size, source class name and list of name/value pairs to JSON, on top of
 * the fields ReportBase already writes. An empty or null size or class name becomes "N/A". Each
 * pair becomes its own single-key object in the "data" array.
 */
package com.garrotor.advert.reporting;

import android.text.TextUtils;

import androidx.core.util.Pair;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class DataReport extends ReportBase{

    private List<Pair<String, String>> pairs;

    /**
     * @param size ad size
     * @param pairs processed names and values of parameters to report
     * @param className class of events source
     */
    DataReport(String className, String size, List<Pair<String, String>> pairs, String token) {
        super(className, size, token);

        this.pairs = pairs;
    }

    @Override
    public JSONObject toJson() throws Exception {
        JSONObject result = super.toJson();

        result.put("size", !TextUtils.isEmpty(size) ? size : "N/A" );
        result.put("className", !TextUtils.isEmpty(className) ? className : "N/A" );

        // For pairs [("a","1"),("b","2")] the array becomes [{"a":"1"},{"b":"2"}]. A null list
        // still writes "data" as an empty array rather than leaving it out.
        JSONArray nvps = new JSONArray();

        if (pairs != null) {
            for (Pair<String, String> item : pairs) {
                JSONObject obj = new JSONObject();
                obj.put(item.first, item.second);
                nvps.put(obj);
            }
        }

        result.put("data", nvps);

        return result;
    }
}
