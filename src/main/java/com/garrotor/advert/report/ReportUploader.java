/*
 * Uploads a collected report over HTTP or HTTPS on AsyncTask's thread pool. uploadReport starts an
 * UploadTask, whose doInBackground builds the URL with device and app query parameters and opens
 * the connection. It writes the collector's output as plain JSON or as cipher-encrypted Base64,
 * optionally gzipped, then checks for a 2xx status. The result is posted to the callback on the
 * looper of the thread that created the task, and the cipher is built lazily once per uploader and
 * shared by its tasks.
 */
package com.garrotor.advert.report;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.config.EncryptCipherFactory;
import com.garrotor.advert.config.AnalyticsApplicationDetailsSettings;
import com.garrotor.advert.internal.AdvertUtils;
import com.garrotor.advert.internal.AdvertisingIdProvider;
import com.garrotor.advert.internal.HttpConnector;
import com.garrotor.advert.reporting.AdvertisingIdInfo;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;

/**
 * Uploads a report to the server
 */
public class ReportUploader extends EncryptCipherFactory {

    protected Context context;

    private String partnerKeyword;
    private Cipher cipher;

    ReportUploader(Context context, String partnerKeyword) {
        this.context = context;
        this.partnerKeyword = partnerKeyword;
    }

    /**
     * Synchronized lazy creation, so concurrent tasks of one uploader build the cipher only once
     * and then reuse it.
     */
    private synchronized Cipher getCipher() {
        if (cipher == null) {
            cipher = createCipher(context, partnerKeyword);
        }
        return cipher;
    }

    /**
     * Uploads a report to the server
     * @param payloadCollector the collector that produces payload for the report
     * @param callback the callback that is called to deliver the result of the report sending operation
     * @param <T> type of the collector
     * @return {@code true} if the upload task was started, {@code false} otherwise
     */
    <T extends CollectorBase> boolean uploadReport(@NonNull T payloadCollector, @NonNull ResultCallback callback) {
        // Any failure to start the task, such as a rejected execution, returns false, and no
        // callback is made from here.
        try {
            new UploadTask<T>(payloadCollector, this, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        } catch (Throwable th) {
            return false;
        }
    }

    @VisibleForTesting
    static class UploadTask<T extends CollectorBase> extends AsyncTask<Void, Void, Boolean> {

        private T collector;
        private ReportUploader uploader;
        private ResultCallback callback;
        /**
         * Set by buildUrl from the endpoint and read by doInBackground, so buildUrl must run
         * before the body is written.
         */
        private boolean jsonMode;
        /**
         * Captured on the creating thread. It is null on a thread without a looper, and delivery
         * then falls back to the main looper.
         */
        private Looper looper;

        UploadTask(@NonNull T collector, @NonNull ReportUploader uploader, @NonNull ResultCallback callback) {
            this.uploader = uploader;
            this.collector = collector;
            this.callback = callback;
            this.looper = Looper.myLooper();
        }

        @VisibleForTesting
        String buildUrl(Context context, @NonNull String endpoint) {
            // Drops any existing query string from the endpoint, and a "?noEnc=1" marker with it,
            // before appending the generated parameters; the marker sends the report as plain JSON.
            int queryStart = endpoint.indexOf("?noEnc=1");
            jsonMode = queryStart > -1;
            if (!jsonMode) {
                queryStart = endpoint.indexOf('?');
            }
            if (queryStart > -1) {
                endpoint = endpoint.substring(0, queryStart);
            }
            Uri.Builder builder = new Uri.Builder();
            builder
                    .appendQueryParameter("platform", "android")
                    .appendQueryParameter("osVersion", Build.VERSION.RELEASE)
                    .appendQueryParameter("region", Locale.getDefault().getCountry())
                    .appendQueryParameter("sdkVersion", VerveAdSDK.sdkVersion());
            // The advertising id goes in as "ui" only when it was obtained and the user has not
            // opted out; any failure just leaves it off.
            String id = null;
            try {
                AdvertisingIdInfo idInfo = new AdvertisingIdProvider().getAdvertisingIdInfo(context);
                if (idInfo != null && !idInfo.optedOut) {
                    id = idInfo.id;
                }
            } catch (Throwable ignored) {
            }
            if (!AdvertUtils.isBlank(id)) {
                builder.appendQueryParameter("ui", id);
            }
            builder.appendQueryParameter("bundleID", context.getPackageName());
            if (!AdvertUtils.isBlank(uploader.partnerKeyword)) {
                builder.appendQueryParameter("partnerKeyword", uploader.partnerKeyword);
            }
            builder.appendQueryParameter("appVersion", AppInfoCollector.getAppVersionInfo(context));
            return endpoint + builder.build().toString();
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            if (uploader == null) {
                return false;
            }
            boolean result = true;
            Writer writer = null;
            OutputStream os = null;
            HttpURLConnection connection = null;
            try {
                // Settings are read on each run, so a changed endpoint or compression mode applies
                // to the next upload.
                AnalyticsApplicationDetailsSettings collectorSettings = SdkReflector.getSdkComponents().getAnalyticsApplicationDetailsSettings();
                String endpoint = collectorSettings.getEndpoint();
                String url = buildUrl(uploader.context, endpoint);
                HttpConnector.ConnectionOptions options = new HttpConnector.ConnectionOptions();
                // No retries and an 8000 ms timeout; the "https" prefix alone decides between the
                // HTTPS and HTTP openers.
                options.retries = 0;
                options.timeout = 8 * 1000;
                if (url.startsWith("https")) {
                    connection = HttpConnector.openHttps(url, options);
                } else {
                    connection = HttpConnector.openHttp(url, options);
                }
                connection.setRequestProperty("Accept-Language", "en-us");
                connection.setRequestProperty("User-Agent", AdvertUtils.getUserAgent(uploader.context));
                // A chunk length of 0 selects the default chunk size, so the body length need not
                // be known before writing.
                connection.setChunkedStreamingMode(0);
                if (jsonMode) {
                    connection.setRequestProperty("Content-Type","application/json; charset=UTF-8");
                    connection.setRequestProperty("Accept", "application/json");
                } else {
                    connection.setRequestProperty("Content-Type", "charset=UTF-8");
                }
                connection.setDoOutput(true);
                // Compression mode 1 turns on gzip, and the header has to be set before
                // getOutputStream opens the body.
                boolean zipAllowed = collectorSettings.getCompressionMode() == 1;
                if (zipAllowed) {
                    connection.setRequestProperty("Content-Encoding", "gzip");
                    os = new GZIPOutputStream(connection.getOutputStream());
                } else {
                    os = connection.getOutputStream();
                }
                writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                if (jsonMode) {
                    writer.write(collector.collect());
                } else {
                    // Encrypted path: the UTF-8 JSON bytes go through one doFinal call and are
                    // written as single-line Base64 text.
                    byte[] encoded = uploader.getCipher().doFinal(collector.collect().getBytes("UTF-8"));
                    writer.write(new String(Base64.encode(encoded, Base64.NO_WRAP), "UTF-8"));
                }
                writer.flush();
            } catch (Throwable th) {
                // the report body could not be written, so the report was not sent
                result = false;
            } finally {
                // Closing the writer also closes the gzip stream and writes its trailer, which
                // must happen before the response code is read below. os is closed separately for
                // the case where the writer was never created.
                if (writer != null) {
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
            }
            // A null connection means opening failed, which also counts as failure.
            if (connection != null) {
                try {
                    // Reading the response code is what completes the request; only a 2xx status
                    // means the server took the report.
                    if (connection.getResponseCode() / 100 != 2) {
                        result = false;
                    }
                } catch (Throwable th) {
                    result = false;
                } finally {
                    connection.disconnect();
                }
            } else {
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            deliverResult(result);
        }

        /**
         * Posts to the captured looper so the callback runs on the creating thread. Clearing
         * callback after the first call makes it fire at most once, and clearing uploader makes
         * any later doInBackground return false.
         */
        protected void deliverResult(final Boolean result) {
            if (callback != null) {
                if (looper == null) {
                    looper = Looper.getMainLooper();
                }
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(result);
                            callback = null;
                        }
                    }
                });
            }
            uploader = null;
        }
    }
}
