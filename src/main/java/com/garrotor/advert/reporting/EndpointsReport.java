/*
 * Serialises per-endpoint request statistics into an "endpoints" JSON array and skips entries that
 * carry no usable data. Each entry field defaults to "N/A", so a partly filled entry still writes
 * every key.
 */
package com.garrotor.advert.reporting;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class EndpointsReport extends TimedReport {

    List<EndpointEntry> endpoints;
    /**
     * When false, every endpoint's "duration" is written as the string "N/A" instead of the
     * count/min/max/average object.
     */
    boolean includeDuration;

    static final class EndpointEntry {
        String name = "N/A";
        String protocol = "N/A";
        String networkType = "N/A";
        String min = "N/A";
        String max = "N/A";
        String average = "N/A";
        String count = "N/A";
    }

    EndpointsReport(long timestamp) {
        super(timestamp);
        endpoints = new ArrayList<>();
        includeDuration = true;
    }

    @Override
    JSONObject toJson() throws Exception {
        JSONObject obj = new JSONObject();
        JSONArray dataArray = new JSONArray();

        for(EndpointEntry point : endpoints) {
            // An entry is dropped only when name and protocol are both "N/A" and count is "N/A" or
            // "0". For example, name "N/A", protocol "http" and count "0" is still written.
            if(point.name.equals("N/A") && point.protocol.equals("N/A") && (point.count.equals("N/A") || point.count.equals("0"))) {
                // do not add any empty record
            } else {
                JSONObject endpointObj = new JSONObject();
                endpointObj.put("name", point.name);
                endpointObj.put("protocol", point.protocol);
                endpointObj.put("networkType", point.networkType);

                JSONObject durationObj = new JSONObject();
                durationObj.put("count", point.count);
                durationObj.put("min", point.min);
                durationObj.put("max", point.max);
                durationObj.put("average", point.average);

                if(includeDuration) {
                    endpointObj.put("duration", durationObj);
                } else {
                    endpointObj.put("duration", "N/A");
                }
                dataArray.put(endpointObj);
            }
        }
        obj.put("endpoints", dataArray);
        return obj;
    }
}
