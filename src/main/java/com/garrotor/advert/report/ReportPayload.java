/*
 * Holds the values AppInfoCollector gathers, as strings and string lists. toJson turns them into
 * one JSON object and writes a key only when its field is non-null; an empty list still becomes an
 * empty array.
 */
package com.garrotor.advert.report;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ReportPayload extends PayloadBase {

    String timestamp;
    String name;
    String appVersion;
    String sdkVersion;
    List<String> additionalSdks;
    String insecureTrafficAllowed;
    String googlePlayServicesVersion;
    String targetApiLevel;
    String minApiLevel;
    List<String> permissions;
    List<String> progLanguages;

    ReportPayload() {
        // Seeds the timestamp with whole seconds since the epoch, so 98765 ms gives "98". The
        // collector may overwrite it.
        this.timestamp = String.valueOf(System.currentTimeMillis() / 1000);
    }

    @Override
    protected JSONObject toJson() throws Exception {
        JSONObject result = new JSONObject();
        if (timestamp != null) {
            result.put("timestamp", timestamp);
        }
        if (name != null) {
            result.put("name", name);
        }
        if (appVersion != null) {
            result.put("appVersion", appVersion);
        }
        if (sdkVersion != null) {
            result.put("sdkVersion", sdkVersion);
        }
        JSONArray vSdks = null;
        if (additionalSdks != null) {
            vSdks = new JSONArray();
            // Each entry is split on ':' into name and version, so "Foo:3.2" becomes
            // {"name":"Foo","version":"3.2"}. Only the first two parts are used, and an entry
            // without a colon makes toJson throw.
            for (String sdks : additionalSdks) {
                String[] parts = sdks.split(":");
                JSONObject jso = new JSONObject();
                jso.put("name", parts[0]);
                jso.put("version", parts[1]);
                vSdks.put(jso);
            }
        }
        if (vSdks != null) {
            result.put("additionalSDKs", vSdks);
        }
        if (insecureTrafficAllowed != null) {
            result.put("insecureTrafficAllowed", insecureTrafficAllowed);
        }
        if (googlePlayServicesVersion != null) {
            result.put("googlePlayServicesVersion", googlePlayServicesVersion);
        }
        // JSON keys differ from field names in case: targetApiLevel is written as "targetAPILevel"
        // and additionalSdks as "additionalSDKs".
        if (targetApiLevel != null) {
            result.put("targetAPILevel", targetApiLevel);
        }
        if (minApiLevel != null) {
            result.put("minAPILevel", minApiLevel);
        }
        JSONArray perms = null;
        if (permissions != null) {
            perms = new JSONArray();
            for (String perm : permissions) {
                perms.put(perm);
            }
        }
        if (perms != null) {
            result.put("permissions", perms);
        }
        JSONArray progLang = null;
        if (progLanguages != null) {
            progLang = new JSONArray();
            for (String lang : progLanguages) {
                progLang.put(lang);
            }
        }
        if (progLang != null) {
            result.put("progLanguages", progLang);
        }
        return result;
    }

}
