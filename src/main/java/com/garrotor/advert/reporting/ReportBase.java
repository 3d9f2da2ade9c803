package com.garrotor.advert.reporting;

import org.json.JSONObject;

/**
 * A report about one ad of a class and size, carrying the token of its kind.
 */
class ReportBase {

    String className;
    String size;
    private final String token;

    ReportBase(String className, String size, String token) {
        this.className = className;
        this.size = size;
        this.token = token;
    }

    public JSONObject toJson() throws Exception {
        JSONObject result = new JSONObject();
        // Writes only the token; className and size do not go into this JSON.
        result.put("token", token);
        return result;
    }
}
