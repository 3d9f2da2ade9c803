package com.garrotor.advert.reporting;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.garrotor.advert.TaskCallbacks;
import com.garrotor.advert.config.ApplicationDetailsSettings;
import com.garrotor.advert.config.LocationConfig;
import com.garrotor.advert.config.PrefixFilter;
import com.garrotor.advert.config.SdkConfig;
import com.garrotor.advert.internal.HttpConnector;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;

/**
 * Sends the tasks' reports (the task of job 2009). The SDK holds no usage, device or SDK data to send of its own:
 * its runs report that nothing was sent.
 */
public class PayloadSender extends AbstractTask<PrefixFilter> {

    public static class SdkSuccessResult {
    }

    public static class SdkFailureResult {
    }

    /**
     * Does nothing: there is no usage data to send.
     */
    static void runUsageTask(@NonNull Context context, long timestamp, @NonNull LocationConfig config) {
    }

    static void runDeviceTask(@NonNull Context context, long timestamp, @NonNull ApplicationDetailsSettings settings,
            @NonNull TaskCallbacks.Listener<SuccessResult, FailureResult> listener) {
        // Always fails, so listeners learn that nothing was sent.
        listener.onFailure(new FailureResult());
    }

    static void runSdkTask(@NonNull Context context, SdkConfig config, long timestamp,
            @NonNull TaskCallbacks.Listener<SdkSuccessResult, SdkFailureResult> listener) {
        listener.onFailure(new SdkFailureResult());
    }

    /**
     * Posts a JSON payload to the endpoint.
     *
     * @return true if the endpoint answered with a 2xx status
     */
    @WorkerThread
    static boolean send(String endpoint, String payload) {
        HttpURLConnection connection = null;
        try {
            connection = HttpConnector.open(endpoint, new HttpConnector.ConnectionOptions());
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setDoOutput(true);
            // The writer is closed before the response code is read, so the whole body goes out
            // first.
            try (Writer writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8")) {
                writer.write(payload);
            }
            int code = connection.getResponseCode();
            // Any status outside 200 to 299 counts as failure, e.g. 204 passes, 404 fails.
            return code >= 200 && code < 300;
        } catch (IOException e) {
            // Network errors return false instead of throwing, so the caller keeps its data.
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public int getTypeId() {
        return 2009;
    }
}
