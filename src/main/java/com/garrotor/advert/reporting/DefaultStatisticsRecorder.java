/*
 * Keeps a stored list of statistics snapshots and uploads them as one JSON document. record builds
 * a snapshot and appends it to the list held by PayloadFailSettings; the snapshot holds network
 * type, page position, time, signal, memory, device id and, when cached, location. send wraps the
 * stored JSON with device and app details and posts it from a background AsyncTask when the config
 * is enabled. Every operation does nothing if no registry was available at construction, because
 * storage then stays null.
 */
package com.garrotor.advert.reporting;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.config.SuppDataErrorConfig;
import com.garrotor.advert.internal.AdvertUtils;
import com.garrotor.advert.internal.HttpConnector;
import com.garrotor.advert.location.LocationService;
import com.garrotor.advert.settings.AdSdkRegistry;
import com.garrotor.advert.settings.PayloadFailSettings;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DefaultStatisticsRecorder implements StatisticsRecorder {
    /**
     * Set once in the constructor, and left null when the registry lookup returns null.
     */
    private PayloadFailSettings storage;

    DefaultStatisticsRecorder(@NonNull Context context) {
        AdSdkRegistry registry = VerveAdSDK.getRegistry(context);

        if (registry != null) {
            storage = registry.getPayloadFailSettings(context);
        }
    }

    @WorkerThread
    @Override
    public void record(@NonNull Context context, int pageIndex, int pageTotal, int signalLevel, float memory) {
        if (storage == null) {
            return;
        }

        // The stored list is loaded, the new entry is appended and the whole list is written back
        // with apply. The list therefore grows by one per call until it is cleared.
        List<StatisticsSnapshot> list = this.storage.getFailRecords();
        list.add(buildEntry(context, pageIndex, pageTotal, signalLevel, memory));

        this.storage.edit(context).setFailRecords(list).apply();
    }

    @WorkerThread
    @Override
    public void clear(@NonNull Context context) {
        if (storage == null) {
            return;
        }

        storage.edit(context).clear();
    }

    @Override
    public void send(Context context, SuppDataErrorConfig config) {
        if (storage == null) {
            return;
        }

        // Stored records come back as a JSON array string. A null result skips both wrapping and
        // upload.
        String payload = storage.getFailRecordsJson();

        if (payload != null) {
            payload = buildPayload(context, payload);
        }

        // Upload happens only when wrapping succeeded and the config is enabled. send itself never
        // removes the stored records, whether or not it uploads.
        if (payload != null && config.isEnabled()) {
            new UploadTask(config.getEndpoint(), payload)
                .execute();
        }
    }

    /**
     * Posts body to url off the main thread and returns the HTTP status, or 0 if no status could
     * be read. Every failure inside is swallowed.
     */
    private static final class UploadTask extends AsyncTask<String /* nothing */, Void /* nothing */, Integer /* response code */> {
        private final String url;
        private final String body;

        UploadTask(String url, String body) {
            this.url = url;
            this.body = body;
        }

        @Override
        protected Integer doInBackground(String... params) {
            OutputStream os = null;
            BufferedWriter writer = null;
            HttpURLConnection con = null;
            int responseCode = 0;

            try {
                HttpConnector.ConnectionOptions op = new HttpConnector.ConnectionOptions();
                op.connectTimeout = 0;
                op.readTimeout = 0;

                if (url.startsWith("https://")) {
                    con = HttpConnector.openHttpsConnection(url, op);
                } else {
                    con = HttpConnector.openHttpConnection(url, op);
                }

                con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                con.setRequestProperty("Accept", "application/json");

                // Enabling output lets the body be written as the request body. With
                // HttpURLConnection, asking for the output stream also switches the default GET
                // method to POST.
                con.setDoOutput(true);
                os = con.getOutputStream();

                writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(body);
            } catch (Throwable t) {
                // ignore
            } finally {
                // The writer is flushed and closed before the response is read, so the whole body
                // has been sent by the time getResponseCode is called.
                if (writer != null) {
                    try {
                        writer.flush();
                    } catch (IOException ignored) {
                    }

                    try {
                        writer.close();
                    } catch (IOException ignored) {
                    }
                }

                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException ignored) {
                    }
                }

                // Reading the response code completes the exchange. disconnect runs even if that
                // read fails.
                if (con != null) {
                    try {
                        responseCode = con.getResponseCode();
                    } catch (Exception ignored) {
                    } finally {
                        con.disconnect();
                    }
                }
            }

            return responseCode;
        }
    }

    /**
     * The timestamp is taken when the entry is recorded. Latitude and longitude keep their "N/A"
     * defaults when no cached location exists.
     */
    private StatisticsSnapshot buildEntry(@NonNull Context context, int pageIndex, int pageTotal, int signalLevel, float memory) {
        StatisticsSnapshot record = new StatisticsSnapshot();
        record.setNetworkType(connectionTypeName(context));
        record.setPage(pageIndex, pageTotal);
        record.setTimestamp(System.currentTimeMillis());
        record.setSignalLevel(signalLevel);
        record.setMemory(memory);
        record.setDeviceId(AdvertUtils.getDeviceId());

        Location location = LocationService.getCachedLocation(context);

        if (location != null) {
            record.setLatitude(String.valueOf(location.getLatitude()));
            record.setLongitude(String.valueOf(location.getLongitude()));
        }

        return record;
    }

    /**
     * Maps the connection type code: 0 gives "not connected", 1 gives "wifi" and 2 gives
     * "cellular". -1 and any other value give "N/A".
     */
    private String connectionTypeName(@NonNull Context context) {
        final int conn = AdvertUtils.getConnectionType(context);
        switch (conn) {
            case -1:
                return "N/A";
            case 0:
                return "not connected";
            case 1:
                return "wifi";
            case 2:
                return "cellular";
            default:
                return "N/A";
        }
    }

    /**
     * Builds {"payload": [records], "deviceInfo": {...}, "app": {...}}. It returns null if records
     * is not a valid JSON array, which makes send skip the upload.
     */
    private String buildPayload(Context context, String records) {
        try {
            JSONObject parent = new JSONObject();

            JSONArray list = new JSONArray(records);
            parent.put("payload", list);

            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("OS", "Android");
            deviceInfo.put("OSVersion", Build.VERSION.RELEASE);
            deviceInfo.put("hardwareModel", Build.MODEL);
            deviceInfo.put("deviceManufacturer", Build.MANUFACTURER);

            parent.put("deviceInfo", deviceInfo);

            String bundle = context.getPackageName();
            JSONObject appInfo = new JSONObject();
            appInfo.put("id", bundle == null ? "N/A" : bundle);
            appInfo.put("sdkVersion", "3.8.1");

            parent.put("app", appInfo);

            return parent.toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
