/*
 * Fetches the SDK configuration over HTTP on a background AsyncTask, validates the JSON response
 * and stores the raw payload through a settings object reached by reflection; it also builds a
 * configuration from an embedded encrypted payload. fetchConfig and fetchConfigFor both lead into
 * startFetch, which records the partner keyword and url and starts a ConfigTask. The task builds
 * the url with buildConfigUrl, may wrap the body in a Base64-decoding cipher stream, hands it to
 * parseStream, then compares the payload with the stored one before saving and notifying. The
 * loading flag, listener, partnerKeyword, configUrl and lastUrl are instance state shared between
 * the calling thread and the task, and loading is cleared only in onPostExecute or when the task
 * fails to start. parseStream relies on parseConfigJson for key checks and is reused for stored,
 * embedded and fallback payloads.
 */
package com.garrotor.advert.config;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64InputStream;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.garrotor.advert.NetworkRequestRecord;
import com.garrotor.advert.ResponseCallback;
import com.garrotor.advert.ServiceScheduler;
import com.garrotor.advert.ServiceUtils;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.internal.AdvertUtils;
import com.garrotor.advert.internal.HttpConnector;
import com.garrotor.advert.reporting.AbstractConfigComponent;
import com.garrotor.advert.reporting.AdvertisingIdInfo;
import com.garrotor.advert.reporting.NetworkStatisticsStore;
import com.garrotor.advert.settings.AdSdkRegistry;
import com.garrotor.advert.settings.ConfigSettings;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that deals with all the URL building and parsing required for the SDK configuration.
 */
public final class ConfigFetcher extends AbstractConfigComponent implements ResponseCallback<ConfigSource, ResponseCallback.Listener<ConfigResult, ConfigResult>> {

   /**
    * Url used to fetch the SDK configuration.
    */
   private String configUrl = "https://sdkconfig.example/config";
   /**
    * Holds the configuration JSON used by getConfig. During construction getDefaultPayload still
    * sees this field as null, so it decrypts the embedded text and this initializer stores the
    * result. getConfig replaces it with the fallback JSON when it yields no config. It is null if
    * decryption fails.
    */
   private String configPayload = getDefaultPayload();

   /**
    * State of the running configuration request.
    */
   private boolean loading;
   /**
    * Partner keyword from the most recent startFetch call. It is added to the request url when
    * non-empty and passed to the task's cipher creation for encrypted responses.
    */
   private String partnerKeyword;
   /**
    * Written by the background task with the exact url it is about to request.
    */
   private String lastUrl;

   /**
    * Listener for the task now in flight. It is replaced only when a new task is started, and the
    * task's onPostExecute reads it to deliver the result.
    */
   private ResponseCallback.Listener<ConfigResult, ConfigResult> listener;

   /**
    * Fetches the configuration using the stored partner keyword and configuration url.
    *
    * @param context Application's context.
    * @param listener Receives the result of the request.
    * @return {@code false} if the request could not be started.
    */
   @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
   @Override
   public boolean fetchConfig(Context context, SdkConfig config, AdvertisingIdInfo info, long lastRun,
                           ResponseCallback.Listener<ConfigResult, ConfigResult> listener) {
      // Only context and listener are used here; config, info and lastRun are ignored, and the
      // keyword and url are looked up again from the device and the registry.
      return fetchWithDeviceInfo(context, listener);
   }

   /**
    * Builds a ConfigSource from the stored partner keyword and, when the registry is reachable,
    * from its client settings url. Without a registry the source url stays null, so startFetch
    * keeps the current configUrl.
    */
   private boolean fetchWithDeviceInfo(Context context, ResponseCallback.Listener<ConfigResult, ConfigResult> listener) {
      ConfigSource source = new ConfigSource();

      source.partnerKeyword = ServiceUtils.getPartnerKeyword(context);

      final AdSdkRegistry sdkManager = getSdkManager(context);
      if (sdkManager != null) {
         source.configUrl = sdkManager.getClientSettings(context).getConfigUrl();
      }
      return startFetch(context, source, listener);
   }

   /**
    * Creates and executes a new task to fetch the configuration.
    *
    * @param context Application's context.
    * @param source ConfigSource setup from the source calling us
    * @return {@code false} if the request could not be started.
    */
   public boolean fetchConfigFor(Context context, SdkConfig config, AdvertisingIdInfo info, long lastRun,
                           ConfigSource source, ResponseCallback.Listener<ConfigResult, ConfigResult> listener) {
      // Unlike fetchConfig, the caller's source is used as given; config, info and lastRun are not
      // read.
      return startFetch(context, source, listener);
   }

   /**
    * Gets the configuration url.
    *
    * @return The configuration url.
    */
   @VisibleForTesting
   String buildConfigUrl(Context context, int sequenceNumber) {
      String url = configUrl;

      final int encryptedQuery = url.indexOf("?noEnc=1");
      final boolean encrypted = encryptedQuery <= -1;

      int index = encryptedQuery > -1 ? encryptedQuery : url.indexOf('?');
      if (index > -1) {
         url = url.substring(0, index);
      }

      // A Uri.Builder holding only query parameters renders as "?platform=android&osVersion=...".
      // Appending that to the trimmed url gives the full request url, with each value
      // percent-encoded by the builder.
      Uri.Builder builder = new Uri.Builder()
         .appendQueryParameter("platform", "android")
         .appendQueryParameter("osVersion", Build.VERSION.RELEASE)
         .appendQueryParameter("region", Locale.getDefault().getCountry())
         .appendQueryParameter("sdkVersion", "3.8.1")
         .appendQueryParameter("bundleID", context.getPackageName());

      // The keyword is sent only when it is non-empty; a null or empty keyword simply omits the
      // parameter.
      if (!AdvertUtils.isEmpty(partnerKeyword)) {
         builder.appendQueryParameter("partnerKeyword", partnerKeyword);
      }
      // The sequence number comes from the task and is 1 when no settings object could be
      // obtained.
      builder.appendQueryParameter("sn", String.valueOf(sequenceNumber));

      if (!encrypted) {
         // Re-adding noEnc=1 is what makes the task read the body as plain text, because the task
         // tests the final url for that text.
         builder.appendQueryParameter("noEnc", "1");
      }

      url += builder.build().toString();

      return url;
   }

   /**
    * Starts the task unless one is already running.
    *
    * @param context Application's context.
    * @param source ConfigSource setup from the source calling us
    * @return {@code false} if the task could not be started.
    */
   private boolean startFetch(Context context, ConfigSource source, ResponseCallback.Listener<ConfigResult, ConfigResult> listener) {
      boolean success = true;

      // The keyword is overwritten even when a request is already running. An empty url in the
      // source leaves the previous configUrl in place.
      partnerKeyword = source.partnerKeyword;
      if (!TextUtils.isEmpty(source.configUrl)) {
         configUrl = source.configUrl;
      }
      // While a task is running, a further call starts nothing, returns true, and its listener is
      // never called.
      if (!loading) {
         // prevent multiple requests at once
         loading = true;
         this.listener = listener;
         try {
            // The task holds the context and this fetcher only through weak references, so it does
            // not prevent their collection.
            AsyncTask<Void, Void, ConfigResult> task = new ConfigTask(context, this);
            // THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks instead of
            // queuing it behind them on the default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
         } catch (Throwable t) {
            // If the task cannot be started, the listener is called synchronously with status -1
            // and the exception message.
            loading = false;
            ConfigResult result = new ConfigResult();
            result.setStatus(-1);
            result.setErrorMessage(t.getMessage());
            listener.onFailure(result);
            success = false;
         }
      }
      // True both when a task was started and when one was already running; false only when
      // starting threw.
      return success;
   }

   /**
    * Performs one configuration request. doInBackground does the network work, parsing and
    * persistence off the main thread, and onPostExecute delivers the outcome to the fetcher's
    * listener on the main thread and releases the loading flag.
    */
   static class ConfigTask extends AsyncTask<Void, Void, ConfigResult> {

      private final WeakReference<Context> contextRef;
      private final WeakReference<ConfigFetcher> fetcherRef;
      /**
       * Makes the decryption cipher for encrypted responses; the constructor always sets it to a
       * DefaultCipherProvider.
       */
      private final CipherFactory cipherProvider;

      ConfigTask(Context context, ConfigFetcher fetcher) {
         contextRef = new WeakReference<>(context);
         fetcherRef = new WeakReference<>(fetcher);
         cipherProvider = new DefaultCipherProvider();
      }

      @Override
      protected ConfigResult doInBackground(Void... nothing) {
         // Either reference may have been cleared by the time the task runs. In that case the task
         // reports "Internal Error" without touching the network.
         Context context = contextRef.get();
         ConfigFetcher fetcher = fetcherRef.get();
         ConfigResult result = new ConfigResult();

         // This is the config loaded before the request. It decides below whether network
         // statistics are recorded, and it is passed to the scheduler together with the newly
         // fetched one.
         SdkConfig config = ConfigLoader.loadConfig(context);
         // status stays -1 unless the saving block below sets 0 or 1.
         int status = -1;

         if ((context != null) && (fetcher != null)) {
            NetworkRequestRecord requestRecord = null;
            boolean recordResult = false;
            HttpConnector.ConnectionOptions options = null;
            HttpURLConnection connection = null;
            try {
               options = new HttpConnector.ConnectionOptions();
               options.flags = 1;
               // Connect and read timeouts are 10 seconds each.
               options.connectTimeout = 10000;
               options.readTimeout = 10000;

               AdSdkRegistry sdkManager = getSdkManager(context);
               // Each request takes a fresh sequence id from the settings; it defaults to 1 when
               // the registry or settings are missing.
               int sequenceNumber = 1;
               if (sdkManager != null) {
                  ConfigSettings settings = sdkManager.createConfigSettings(context);
                  if (settings != null) {
                     sequenceNumber = settings.nextSequenceId(context);
                  }
               }

               String requestUrl = fetcher.buildConfigUrl(context, sequenceNumber);
               fetcher.lastUrl = requestUrl;
               // The scheme picks the HTTPS or the plain HTTP connector and is also stored in the
               // statistics record.
               boolean isHttps = requestUrl.startsWith("https");
               String scheme = isHttps ? "https" : "http";

               connection = isHttps ? HttpConnector.openHttpsConnection(requestUrl, options) : HttpConnector.openHttpConnection(requestUrl, options);

               try {
                  // A statistics record is made only when the old config has a positive interval
                  // and the module is enabled. Any Exception thrown here is swallowed, so it
                  // cannot stop the request.
                  if (config.getNetworkStatisticsIntervalConfig().getInterval() > 0 && config.getSdkSettingsConfig().networkStatisticsModule.isEnabled()) {
                     requestRecord = new NetworkRequestRecord(scheme, NetworkRequestRecord.AdRequestType.CONFIGURATION, NetworkRequestRecord.getConnectionType(context));
                     recordResult = true;
                  }
               } catch (Exception e) {
               }

               // The header must be set before getResponseCode, because that call is what connects
               // and sends the request.
               connection.setRequestProperty("User-Agent", AdvertUtils.getUserAgent(context));

               int responseCode = connection.getResponseCode();
               // Any code from 200 to 299 is success, e.g. 204. A 304 or 500 builds the failure
               // result below, with the code in the message.
               if ((responseCode >= 200) && (responseCode < 300)) {
                  InputStream contentStream;
                  // The choice reads the built url. A kept noEnc=1 means a plain body. Otherwise
                  // the body is unwrapped Base64 text that is decoded and then decrypted as it
                  // streams. If no cipher can be made, the body is read unchanged.
                  if (requestUrl.contains("noEnc=1")) {
                     contentStream = connection.getInputStream();
                  } else {
                     // createCipher turns any failure into null, so a missing key or provider
                     // falls through to the unencrypted read.
                     Cipher cipher = createCipher(context, fetcher.partnerKeyword);
                     if (cipher != null) {
                        contentStream = new CipherInputStream(new Base64InputStream(connection.getInputStream(), Base64.NO_WRAP), cipher);
                     } else {
                        contentStream = connection.getInputStream();
                     }
                  }

                  // parseStream reads the whole body, closes the stream and reports problems
                  // through the result rather than by throwing.
                  result = fetcher.parseStream(contentStream);
               } else {
                  // Treat non-2XX codes as failure
                  result = new ConfigResult();
                  result.setStatus(-1);
                  result.setErrorMessage("Configuration request failed with status " + responseCode);
               }
            } catch (Exception e) {
               // An exception keeps status at 0 here, but the message makes the block below skip
               // saving and status is then set to -1.
               result.setErrorMessage(e.getMessage() != null ? e.getMessage() : e.toString());
            } finally {
               if (connection != null) {
                  // Disconnect runs on every path, including after a thrown exception. By then
                  // parseStream has already consumed and closed the body.
                  connection.disconnect();
               }
            }

            // Recording happens after the connection is closed and only if a record was created
            // above. Any Exception from finishing or storing it is ignored.
            if (recordResult) {
               try {
                  requestRecord.finish();
                  NetworkStatisticsStore.recordResult(context, requestRecord);
               } catch (Exception e) {
               }
            }

            // Only a clean parse with status code 0 (set by parseStream) and no error
            // message reaches this point; any error text set earlier skips saving and leaves
            // status at -1.
            if (TextUtils.isEmpty(result.getErrorMessage()) && (result.getStatusCode() == 0)) {
               // Saving needs a parsed config and a non-empty payload. If the new text equals the
               // stored text exactly, status becomes 1 and nothing is saved or notified.
               String payload = result.getPayload();
               if ((result.getConfig() != null) && !TextUtils.isEmpty(payload)) {
                  String currentPayload = fetcher.getStoredPayload(context);
                  if (!TextUtils.isEmpty(currentPayload) && payload.equals(currentPayload)) {
                     // no change
                     status = 1;
                  } else {
                     // The order is: store the raw payload, then hand the new config to the SDK,
                     // then let the scheduler compare the old and new configs.
                     fetcher.saveConfig(context, payload);
                     notifySdk(result.getConfig());
                     ServiceScheduler.onConfigUpdated(context, config, result.getConfig());
                     status = 0;
                  }
               }
            }
            // The final status: -1 for failure or an unusable payload, 0 for a new
            // config that was saved, 1 for a config unchanged from the stored one.
            result.setStatus(status);
         } else {
            // Reached only when the context or the fetcher was collected before the task ran.
            result.setStatus(-1);
            result.setErrorMessage("Internal Error");
         }

         return result;
      }

      @Override
      protected void onPostExecute(ConfigResult result) {
         ConfigFetcher fetcher = fetcherRef.get();
         // The result is delivered only while the fetcher is still reachable and has a listener.
         if ((fetcher != null) && (fetcher.listener != null)) {
            // Any error message set marks a failure.
            if (result.hasErrorMessage()) {
               fetcher.listener.onFailure(result);
            } else {
               fetcher.listener.onResult(result);
            }
            // Cleared after the listener returns, so a fetch started from inside the callback
            // still sees loading true and is ignored.
            fetcher.loading = false;
         }
      }

      /**
       * Passes the new config to the static method hadfseq of the SDK class via reflection. A
       * failed lookup or invocation is ignored, so by this point the payload has already been
       * saved either way.
       */
      private void notifySdk(SdkConfig sdkConfig) {
         try {
            // Reflection for private call
            Method method = VerveAdSDK.class.getDeclaredMethod("hadfseq", SdkConfig.class);
            method.setAccessible(true);
            method.invoke(null, sdkConfig);
         } catch (Exception e) {
            // ignore
         }
      }

      /**
       * Any Throwable from the provider, errors included, becomes null, and the caller then reads
       * the body without decryption. The method is synchronized on the task.
       */
      @VisibleForTesting
      synchronized Cipher createCipher(@NonNull Context context, @Nullable String initValue) {
         Cipher cipher = null;
         try {
            cipher = cipherProvider.createCipher(context, initValue);
         } catch (Throwable t) {
            // Ignore
         }
         return cipher;
      }

      /**
       * Delegates to the inherited three-argument createCipher, always in DECRYPT_MODE.
       */
      static class DefaultCipherProvider extends CipherFactory {
         @Override
         protected synchronized Cipher createCipher(@NonNull Context context, @Nullable String initValue) {
            return createCipher(context, initValue, Cipher.DECRYPT_MODE);
         }
      }

   }

   /**
    * Decryption cipher for the embedded payload, created on first use by getCipher and reused
    * afterwards.
    */
   private Cipher cipher;

   /**
    * Synchronized on this fetcher, so concurrent first calls create the cipher only once.
    */
   private synchronized Cipher getCipher() {
      if (cipher == null) {
         cipher = createCipher(Cipher.DECRYPT_MODE);
      }
      return cipher;
   }

   @Nullable
   private synchronized String decrypt(@Nullable String payload) {
      String decrypted = null;
      if (payload != null) {
         try {
            Cipher cipher = getCipher();
            byte[] bytes = Base64.decode(payload, Base64.CRLF);
            decrypted = new String(cipher.doFinal(bytes), "UTF-8");
         } catch (Throwable t) {
            // Ignore
         }
      }
      return decrypted;
   }

   /**
    * Returns the fallback configuration payload, used when the bundled payload cannot be parsed.
    *
    * @return Fallback configuration json data.
    */
   @Nullable
   private String getFallbackJson() {
      // Decodes a Base64 constant into UTF-8 text and returns null only if decoding throws.
      String content = null;
      try {
         content = new String(Base64.decode("eyJzdGF0dXMiOiB7ImNvZGUiOiAwLCJtZXNzYWdlIjogInN1Y2Nlc3MifSwiY29uZmlncyI6IHt9fQ==", Base64.CRLF), "UTF-8");
      } catch (Exception e) {
         // Ignore
      }
      return content;
   }

   String getDefaultPayload() {
      // Decrypts only when configPayload is null or empty, so later calls return the cached text.
      // If decryption fails the field stays null and the next call tries again.
      if (TextUtils.isEmpty(configPayload)) {
         configPayload = decrypt("EePPUS+08Nvw4A3LwDqogTM12c9GJl2ZHkLflBGR1XHfAisVkduSrkKeRKJokYxiCxYWSdwB2s3RRkwFLT/zg46rnpvssd5KmEgqRn1v6YdIDKl+vTdtMB6mYGk7Ur19q5HL1GoyBi+gJeOAM3e4Z144yA+rsVfAKpAcmlPOAwpjrX3DNp2hNZqvAz9SczO/h/1aWUqI9yiDOebumbalKDmvL/cCY2YMCPpsqdOVt0q5Hopc+2qJxNgu1n1AstzOlVuMUFxn3cpymMLGWtiPjSPu940djFLXSiQsjoiK+bDRH9wsvUKrRyaKP17C3piXm1svyAu9eRqd/qEgUis/gRgCqCsswOn15ZCvqitCn+bGTt8PvAdhjCbetiVgPcuzBRhJ19tdB4Tq38I38FT3yliIZHNUIVTNP/Ly3oVKspcUrRb5T0aPq4+wJAGULbj7VOwKO3EhoiXWsrKpPlyUQV2Khsf7cHhpdV01CT0qzqWp8cJyossUaKZPnwT7Gx9YRhx1Ds2uaTQnRNKofMWGXhm/ThDxA7zy3kk1AaYLPd1THoVrC5b7YMyjywlQgiL7PMTzUtBrNDE8Js+x+UPA/LwBrXKe2lFo3f+AaKYnYMSXh6FVm+mpvpsDe7ixGLwyuD2LwVn/aN2dWsIhlX9Ne/43+0KUAnzuTAMKBv1LHIPCd7b8jdOX9j0mJhv+fSzJYYF9qHcvArn1/SE21iagrJmWCNbrSJBA+SYSAVJA6t//mSrLrlPoLqher/+WrhFiPYWDbc0WxbMKzxJMC8IYFQC3J7esm+8VOMKigL9r5I2OCzeofaU6PKWpCif00vsa2RyTl9olrbeL40En1l3WtgzryYN+vBQgbvWsL/qNhMj15yMNnyFEF3+IV7X+K7sYwjER7GnMuOQ6x0AApAOQrI7Mf76qkUU5ceNw218jp4tqUnSob4c2Qa9gMHIqteL+GaYFSkETXFqTgHFIXWMVKJBLlfTknpCMnlGQtN8Fm6OexKEjZDp4AeEAXMTDcsrEeAlU8Qvl8DspgjaOPz5bt1MY2/rqYDOKGjwbcsDS3SzDdrskxHrJ+mw1ca6RaajbLLDY4H/7Qc9WvIw6Bj4S+bMC1JyyKlmYIqMRV9z/7yzP+uvrxakvoDEVzXbXjV5SK5yN2Al71/6e80cgGsMZZGuN1/OSjasDAqDnE+QmP9+EnONy0HghaQ42CztaHWCGOFXmY3AeHrMmCa2B7jFYiEyFkBgrMRzqMdcX2leLrjIqF1BBwVuxxqKaoxLMmEuiMMtsRkT9Q09RLDMbCgCRyVxP083Uh0axeZGngpgd2ssIGWccPIPi3kN0RlHweWea6ipx9Pf0YjTM9fY4ymA2quujK/VODXWORFTEWipBYx9PKPYGeSngMxRSoBvLAPJ8tJ5RjYVEOIqaxPhJBSFpfBFCwvKrFTFkTU0NBOVhtmt4Up+2x0tDTFalgOvHioY2z4k4/N2QB5YOvDOuu6KjDkJ0e1pHYpPeQPuWks2XDBgnZGqLZ7fFurPwROuhGQ0tsC6k7aNrLVm9NCHWzoZYcCqmlqKCBBiAYetKmcMJ0lYtcvEHm+80X6ALoeXBJKVSidsN1hSqfA6EELHV+pgLo0wb59rwU3fsN/eZ24/84ZScx2iqidLfmmlUBrhdSpuEPKnDCBOGP57UU3YBlDkvmmk2tb99E/cF3KpMc2H2Niad1WJrLYXzS/YFzs98oVKXGeO7Z/WlU6tk1pLQd0008iT3JWuUSGPltBWfj/BYhmpkiZPEm+CxtM3zXD8qRo86NSfpcFSF/bftRCcKb1ijR3ucUMZIPW20EicrIVlTz02J5QPQPrK8L2b0XCxiTYa5S2/qwffaRXGK3FpwKDwv+a3RJn0gYoOu9CqvZiOdkBQ8kbKEzn8xCA+45g/TjaXTSgcizPibAqfPWqZS+JAWg8wLftlb5uWx4gFjR4Qt0bXBHf14d3DgTROG4T4G07LKEu+Pe2MOYl38287KgoQALUxXg8GoWWnyo5QdbnD5rcL4XgUgOPIEG1/PJ/GpAkdyHfo7otIPpNhBE0w6kV0VuZgn7RZd90cLUdw2I2x1wzjnkpMTjmeYaxOpfpLqucQ1Lf6pSo1ESBVRD9/OEVjuMAmaB46wlPOk4gWbniwbaKMdxG7SWdADcECaOJi8ZvrLiqUNl4yRHAYlG4swkQ82AcUL68rTxfZzD3UdxxpXLZk3oOzALXp/EjAnhpm4rG7jKuxHwPCEtE0DYQAQpRBpguAjUhHpa4sDieVuJcsq7eK71uS5jbCteThH4wXylQsHyDYjsRAcM8zpggg4dnE9ydtjrJiXRHmX3ztJze7Nup99tBqqQroF2MBFNtpPlXKeJVY38aUjcnzS5lY42yko2zXTvmfUMWQGZBUVYgMeSqNz0kTiO/NRD+rACDE2JYMhQ4tmVBN/oW9mPwGAzd8werQ1ZifPrFt6pf4yeDxZWmyekRMgCAlpf2sdXRggztNk6XYGzQD3GXDmfdDpMoIYVEXPcXdwS0ZpGoZxsIHjabXdNynwuI+dIYxfcF3MH0kIPKR99wXzAHskwuFJf6WUu0iliPBZasKoaXa0Bn9b1exr+7fdvL7TDU7ZIFo+mlBI9WovLka2VvLsX7Ar+sKzqFPNISIDS2YFDlfSp8Gu96U2cMoK95H4fszSVuhcPto8GaYxiF5wgWXN0Gq/IdJk8XJYexQJF9mlLH04Q+dczJkuz1XdIxmv6yxRqGBLrxKDHYNff15J7VjbAH8uPjI8RSdoQ6GQ4h7Ilg5ULD9NY8tnQIMhXuz4raLQ05QKeInutWtTsFUHK5PHKy72AcP2aSQFrTH1yBsVkgRU+8pyrcHTEa/j3ShVJ3Jg2drciOW19NR0lJ71hyNVc5FjyL4vs39s+l36u6Uq15XFWsvZl6JmwkOhYoIbMYGAmp9obZNLNoLIfey352QrKIfEAu0TdMeUxF946x6x28LNpt3AUs3K34UzeTX7RhuLenQhJbv7bXqdEdgL5X02UfIUYx1Pv5Jw5bc03FfrN/Wvbb39JuyKlqdQFV0XMzpP3o809rLuImIerm0Gz8XbEY4WKstBHbewEZlllbyErZcsdENoIhJT6WNOREnRThtR8p3MHO9Cr+v2XKgEC3TIEC+d9iVlm2IwhdL8hVokOhKsmHO5SdwaCthsLAAthjYPRHS1RD9S9w+1ucQ8UmaD/6jo3vbu/xXAUd/a3FsVLoVRHlkNv7FYHqbKNWGIELr2Gxu1ciU6BxniWwVKoc5uGW6Ugo1JaV8YmlhC/aiENOa6kYn42PKHNMhphJViXhW53FCZfMqX2i0+SsicZHBIFkHS/CDR6fR3Pd+8KRnX10uWEJXCL19WR/cBPwNqk4l6BFKdDtkJ6EUMGfR1WuO1KC431TPvWHD0R4O9AqxHLs2rqJftqdnMmr1VvAjuSgtRux+O+O4VB0sHb2aTbBGZsb1vYHH1+62BnM842n63vjiRnUwU1hf872A3Kc4pFzdBrzikLEdJWvf8N4YaLVxUroqcq8TVlUJECLIz4yIUsnSz2zGymSgBRSH5l6optfQ37KnW5HselTIYAHvfGhM04L5LnXpDKtinTUEsIOq0Ed7cB+0wNMAYmxAICjPrsJsOLbOHdSM98aEAJBr79aggPsEjZikaSlFRtXmGtNYMoJTDZkSZ1PwjGXjta7TLuiWGzEHFj7U9LBCQtzn7PSLHO5QYLkqdQ3Ae+eyWcXvzrL9L1r7HbXzGrdebMboPSFXdixve7CUIVHbKAcqwKNdaNCWaFOWPLsDp9ei1iTM8oa4VTiRNp0ppBDEbzbfBTeYhHeEPlraC3PjujFqehYT7FwZsKS13qj79Ez2n4sDEehhjh7/jXshZyf1X//a3vqvvFB/fPzS2ZwuLsMbK6LaQwbkdpbzKKMPhyf/qJDfRqTStKzUD7XWGPHdiJyNqXPYIOpZWu9nSgIoi+unH4mTGbAo0oZBog3LeSsBWv0URd6nhET0zKzPU5ZByGZDFj1S6McMe9GpACaVoFFO1ife9C40+TWwqIE7gJkcVVU2nu8gbVfWr8v02o4RWASCslnzVfPLx7ZTgJYgfxQVFSaYG677JvJljM0hqED96A7TJErHR2qNZIGUCGu6O5whkY6fjENv9L/xlAxFA39NtK5AVZACc/IMrqnHq8jvcoeVyZqRRt+iQSjAbXP8MY8FnGQy6rCXFFb4QqCEu8REVPMhF+5kuA+sHEeHo1dTGvk4nk/Ytl9H0l8xkLK4EvyQgcinrOJxhyie9EzfnvPwXT9g6XxICzUPQBFwP+czsXXyJczzx31igKlV3M6c2M7eD6jUDYtTquJ3zpJUalWBTWBkdrGpqKyyWdBW9mSy0XZdL7lMksdMMKRE6mE393w5BE91AULKkPANSl5gF1CEQFQXyvOXNGVHf7kJvlKjWM3Eg9+WyFKRpPI3zqMwmAJqhI5vIIpJ3zsQEhkqMYMG46pzXgGMEECjr55WOS6chXMoQBSF58G+wkSyrZZGFpuHcZtPBWnEglMmyTTJTDqNfBJx5RmyApV5ncZGdjO6eMAqys1fW1I3ClmHnMqwQ0FO+0AO6PDPteOaYNodMokS9GZaNY/m8iasL15cthNvktx8hKuoVW0C/exRqDsRWa7uTaH+ykXMxkajWgRYLKTTBihuKfHOxfmRHuletJijCjDs29NZ55fX61/cOInhD/EOvF27vzp1eQLLo5+0+p96Vma36skNm3dQJ1EzcS8zJfNdLmfFnX2hxdyaDtfNK9SwVEJwwvxDTVbjdiJuFeNkRT+2fo4QVdzmC/VYB4Y/9YYSIBqeWj1z0cWsw4AB8f2JWDFBIbFUFTfDZRJAEVbIDixsLNrm4Koh2lYEOfacBVK4sJZMpWijWDNwYX586T+bNArKp9fUGDEWHlTfvPNW7nDHhwud9yLt6dpi/vKMB+Ej21ZonPaWX/GsBmpAlKNnjWaYNIRPBgqQRDZpEWhh/0zRPLQL9ZvwQNtQKAk6WtepXLFS0NT0ewK8AUsnSI6axamqZXm/yVv+675bohmwFYatNYJ6lKpRPxpj7LuzZwL08GAc7i/9R9iw1cbuCMkvhFDs5IlQ1j3zzuw2Hz7wO7xlx0Ll++XH6B2fi/7U4eQoyFQOhFJReegvmueOT77IBJCBbN/mkFctxoWs5tQRQdAXtfk+kIs0vr7DZiBiuQnSrs1Eg7l2aOSicbEwnrtclayqd61Hp/QxTVOjC7Traqi/lF1BtjZ1hBr1x5QHn+LBMuAll/s9SgumEkaJ2pL+XTtKN+AbA08W3kDVTwdC/hFjRa3NDrKwtiaFP1PeIGiGKMRZfeoFRHVzKCq2a1QSp+vQptW2mSWMBZlzfj1HEV3DaeurSotzaxnOyyj/IYj5SeKYUl3mUvWum/Gs+x9u9X0eTB4TyP+2J6hPUK2RbOlmuykrxLnN3M/WJDm6DmusZGkzr+3e4eBbs3qNDcDr1tRc6ue2mzWSWLpBkNS72+Z9Nw96/L7qqsAkqKx650o+k05UqAksUIGiP4tOcjNS2wtcxwUfjNnzVY7vNr8cB2DBTxK4QjWIgklDQKCRR+GDiBdS+lBfhvGVmm2wC3dhC0A+hBZReAw+wKRTqYZkgzceB09zFtOERyzSpXUZbrH3fj1nlliof8BmeNgiIEpg9xW1/fgyyNg731s1cKy0k63JwaByGgFtKEQU4F2VfFApWBuP+93clA1bIbZzg8hpXrsdqZBLrwcSBmXAIPo22zRpM4aQojME3UzFiAY4q8J9+s6p/+p/gfMJ8GZRn9ttodkPcqdfn1Vv+kEfVOiE7kHnFF0Y1Pyp5oma3KDwr+kIJSKWH0s+9ZxE0t0mxbJg5IU36KQ0M1+Y3O/0WsIodF4t4pukiMHIzGjD/7qYYGHaNx2q2KNMeZBQhm21u++kyM+UpmR/cSkNZ");
      }
      return configPayload;
   }

   public SdkConfig getConfig() {
      SdkConfig config;
      // The first attempt parses configPayload, which starts as the decrypted embedded payload.
      config = parseFallbackConfig();

      if (config == null) {
         // The swap is permanent: after it, later calls parse the fallback text directly and never
         // retry the embedded payload.
         configPayload = getFallbackJson();
         config = parseFallbackConfig();
      }

      // A parsed config also overwrites the static default endpoint, so every successful getConfig
      // call has that side effect.
      if (config != null) {
         // Update endpoint
         SdkSettings.DEFAULT_ENDPOINT = config.getSdkSettingsConfig().getEndpoint();
      }

      return config;
   }

   @Nullable
   private SdkConfig parseFallbackConfig() {
      ConfigResult result = null;
      try {
         // A null configPayload makes getBytes throw; that is caught and gives null, the same as a
         // payload that fails validation or has a non-zero status code.
         result = parseStream(new ByteArrayInputStream(configPayload.getBytes("UTF-8")));
      } catch (Exception e) {
         // Ignore
      }

      return result != null ? result.getConfig() : null;
   }

   public SdkConfig loadConfig(Context context) {
      return loadStoredConfig(context);
   }

   public static boolean isEnabled(Context context) {
      AdSdkRegistry sdkManager = getSdkManager(context);
      // True only when the registry is reachable and its settings report a result key; no payload
      // is parsed here.
      return sdkManager != null && sdkManager.createConfigSettings(context).hasResultKey();
   }

   @NonNull
   @VisibleForTesting
   ConfigResult parseStream(InputStream inputStream) throws IOException {
      // Lines are joined without separators, so line breaks in the body are dropped; e.g.
      // "{\"a\":\n1}" is parsed as "{\"a\":1}".
      ConfigResult result = new ConfigResult();
      BufferedReader reader = null;
      try {
         reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
         StringBuilder stringBuilder = new StringBuilder();
         String line;
         while ((line = reader.readLine()) != null) {
            stringBuilder.append(line);
         }
         String payload = stringBuilder.toString();

         // The joined text is stored even when validation fails. The task later compares and saves
         // this same text.
         result.setPayload(payload);

         ValidationResult validation = parseConfigJson(payload);
         // A valid result means no validation problems were collected; any unknown, duplicate or
         // invalid key turns the whole payload into a "validation error".
         if (validation.isValid()) {
            SdkConfig sdkConfig = validation.sdkConfig;
            // A missing status object is turned into code -1 with a fixed message, so the result
            // keeps status -1 and reports that code.
            if (sdkConfig.status == null) {
               sdkConfig.status = new ErrorInfo();
               sdkConfig.status.code = -1;
               sdkConfig.status.message = "Unknown status, status missing in response!";
            }

            result.setStatus(-1);
            // Only status code 0 yields a config; non-zero codes keep status -1 but still report
            // their code and message.
            if (sdkConfig.status.code == 0) {
               // initialize runs before the config is attached to the result, so callers only ever
               // see an initialized config.
               sdkConfig.initialize();
               result.setConfig(sdkConfig);
               result.setStatus(0);
            }
            // The server's code and message are copied for every valid payload; e.g. code 3 gives
            // status -1 and status code 3 but no config.
            result.setStatusCode(sdkConfig.status.code);
            result.setStatusMessage(sdkConfig.status.message);
         } else {
            // Throwing here lands in the catch below, so any validation problem is reported as
            // status -1 with the message "validation error", and the status code stays unset.
            throw new JSONException("validation error");
         }
      } catch (Throwable e) {
         // Catching Throwable means failures during reading, parsing or initialize reach the
         // caller as a failed result instead of an exception.
         result.setStatus(-1);
         result.setErrorMessage(e.getMessage());
      } finally {
         if (reader != null) {
            try {
               reader.close();
            } catch (IOException e) {
               // Ignore.
            }
         }
         // Closing the reader also closes the stream it wraps. This second close covers the case
         // where the reader was never created.
         if (inputStream != null) {
            try {
               inputStream.close();
            } catch (IOException e) {
               // Ignore.
            }
         }
      }

      return result;
   }

   @Nullable
   @VisibleForTesting
   synchronized String getStoredPayload(Context context) {
      AdSdkRegistry sdkManager = getSdkManager(context);
      return (sdkManager != null) ? sdkManager.createConfigSettings(context).getResultKey() : null;
   }

   @Nullable
   private SdkConfig loadStoredConfig(Context context) {
      String payload = getStoredPayload(context);
      ConfigResult result = null;
      // An empty stored payload skips parsing and gives null.
      if (!TextUtils.isEmpty(payload)) {
         try {
            result = parseStream(new ByteArrayInputStream(payload.getBytes("UTF-8")));
         } catch (IOException e) {
            // Ignore
         }
      }
      // A stored config counts only if it parsed with code 0 and every section checked by
      // isComplete is present.
      boolean valid = (result != null) && isComplete(result.getConfig());

      return valid ? result.getConfig() : null;
   }

   /**
    * Checks if the config is complete.
    *
    * @return {@code true} is the config is complete.
    */
   private boolean isComplete(SdkConfig sdkConfig) {
      // Every listed getter must return non-null. A config lacking any one of them is treated by
      // loadStoredConfig as if nothing were stored.
      return (sdkConfig != null)
         && (sdkConfig.getSdkSettingsConfig() != null)
         && (sdkConfig.getHeadingIntervalConfig() != null)
         && (sdkConfig.getProcessesIntervalConfig() != null)
         && (sdkConfig.getBatteryIntervalConfig() != null)
         && (sdkConfig.getDemographicsIntervalConfig() != null)
         && (sdkConfig.getLocationIntervalConfig() != null)
         && (sdkConfig.getDeviceIntervalConfig() != null)
         && (sdkConfig.getSuppDataModeSetting() != null)
         && (sdkConfig.getMoatSettings() != null)
         && (sdkConfig.getRefreshSettings() != null)
         && (sdkConfig.getSettingsIntervalConfig() != null)
         && (sdkConfig.getProxySettings() != null)
         && (sdkConfig.getBaseUrls() != null)
         && (sdkConfig.getApplicationDetailsIntervalConfig() != null)
         && (sdkConfig.getSdkSettingsConfig() != null)
         && (sdkConfig.getIntegrationDetailsIntervalConfig() != null)
         && (sdkConfig.getDeveloperMode() != null)
         && (sdkConfig.getPlayerSettings() != null)
         && (sdkConfig.getDurationSettings() != null)
         && (sdkConfig.getVastSettings() != null)
         && (sdkConfig.getVideoWifiSettings() != null)
         && (sdkConfig.getVideoCellularSettings() != null)
         && (sdkConfig.getNetworkStatisticsIntervalConfig() != null)
         && (sdkConfig.getNetworkSettings() != null)
         && (sdkConfig.getCreativeErrorConfig() != null)
         && (sdkConfig.getSuppDataErrorConfig() != null)
         && (sdkConfig.getVideoInterstitial() != null);
   }

   /**
    * Saves the configuration to shared preferences.
    *
    * @param context Application's context.
    */
   @VisibleForTesting
   @WorkerThread
   void saveConfig(Context context, String payload) {
      AdSdkRegistry sdkManager = getSdkManager(context);
      // Without a registry the payload is not stored and no error is reported.
      if (sdkManager != null) {
         ConfigSettings settings = sdkManager.createConfigSettings(context);
         settings.edit(context).setResultKey(payload).apply();
      }
   }

   @VisibleForTesting
   ValidationResult parseConfigJson(@NonNull String jsonString) {
      ValidationResult result = new ValidationResult();

      // When the text is not a JSON object, jsonObject is null and the result carries no
      // SdkConfig.
      JSONObject jsonObject = JsonUtils.parseJsonObject(jsonString, result);

      if (jsonObject != null) {
         // The same list is used both as the allowed set for unknown keys and for the duplicate
         // check on the raw text, so a new section key must be added here as well as read below.
         String[] JSON_FIELD_NAMES = {
            "status",
            "code", "message",
            "configs",
            "location_config", "battery_config", "device_config", "demographics_config",
            "settings_config", "heading_config", "processes_config", "supp_data_config",
            "viewability_config", "refresh_config", "log_config", "proxy_config",
            "template_base_url_config", "application_details_config", "general_config", "integration_details_config",
            "network_statistics_config", "cellular_network_config", "notifications_config",
            "creative_error_config", "supp_data_error_config", "video_player_config", "video_wifi_config",
            "video_cellular_config", "vast_request_config", "vast_parsing_config", "analytics_application_details_config", "features_config", "ads_config"
         };

         JsonUtils.collectUnknownKeys(jsonObject, null, Arrays.asList(JSON_FIELD_NAMES), result);

         SdkConfig sdkConfig = new SdkConfig();

         // Check for duplicated keys
         JsonUtils.checkDuplicateEntries(jsonString, Arrays.asList(JSON_FIELD_NAMES), result);

         // If "status" is absent, status stays null, and parseStream later maps that to code -1.
         JSONObject statusObject = JsonUtils.readJsonObjectRequired(jsonObject, null, "status", result);
         ErrorInfo status;
         if (statusObject != null) {
            status = new ErrorInfo();
            status.code = JsonUtils.readRequiredInt(statusObject, "status", "code", result);
            status.message = JsonUtils.readRequiredString(statusObject, "status", "message", result);
         } else {
            status = null;
         }

         sdkConfig.status = status;

         // Only a positive code skips "configs". For example, code 2 stops here with just the
         // status keys allowed, while code 0 or -5 goes on to require "configs".
         if ((status != null) && (status.code > 0)) {
            // Collect all the fields from root json object to unknown list, no more validation to make
            JsonUtils.collectUnknownKeys(jsonObject, null, Arrays.asList("status", "code", "message"), result);
         } else {
            JSONObject configs = JsonUtils.readJsonObjectRequired(jsonObject, null, "configs", result);

            if (configs != null) {
               ConfigSections sections = new ConfigSections();

               // optString returns "" for a missing key and the JSON text for a nested object.
               // Each section is therefore kept as raw text and only checked here by
               // validateJsonString.
               String jsonStr = configs.optString("location_config");
               sections.location = jsonStr;
               JsonUtils.validateJsonString(sections.location, "location_config", result);

               jsonStr = configs.optString("battery_config");
               sections.battery = jsonStr;
               JsonUtils.validateJsonString(sections.battery, "battery_config", result);

               jsonStr = configs.optString("device_config");
               sections.device = jsonStr;
               JsonUtils.validateJsonString(sections.device, "device_config", result);

               jsonStr = configs.optString("demographics_config");
               sections.demographics = jsonStr;
               JsonUtils.validateJsonString(sections.demographics, "demographics_config", result);

               jsonStr = configs.optString("settings_config");
               sections.settings = jsonStr;
               JsonUtils.validateJsonString(sections.settings, "settings_config", result);

               jsonStr = configs.optString("heading_config");
               sections.heading = jsonStr;
               JsonUtils.validateJsonString(sections.heading, "heading_config", result);

               jsonStr = configs.optString("processes_config");
               sections.processes = jsonStr;
               JsonUtils.validateJsonString(sections.processes, "processes_config", result);

               jsonStr = configs.optString("supp_data_config");
               sections.suppData = jsonStr;
               JsonUtils.validateJsonString(sections.suppData, "supp_data_config", result);

               jsonStr = configs.optString("viewability_config");
               sections.viewability = jsonStr;
               JsonUtils.validateJsonString(sections.viewability, "viewability_config", result);

               jsonStr = configs.optString("refresh_config");
               sections.refresh = jsonStr;
               JsonUtils.validateJsonString(sections.refresh, "refresh_config", result);

               jsonStr = configs.optString("log_config");
               sections.log = jsonStr;
               JsonUtils.validateJsonString(sections.log, "log_config", result);

               jsonStr = configs.optString("proxy_config");
               sections.proxy = jsonStr;
               JsonUtils.validateJsonString(sections.proxy, "proxy_config", result);

               jsonStr = configs.optString("template_base_url_config");
               sections.templateBaseUrl = jsonStr;
               JsonUtils.validateJsonString(sections.templateBaseUrl, "template_base_url_config", result);

               jsonStr = configs.optString("application_details_config");
               sections.applicationDetails = jsonStr;
               JsonUtils.validateJsonString(sections.applicationDetails, "application_details_config", result);

               jsonStr = configs.optString("general_config");
               sections.general = jsonStr;
               JsonUtils.validateJsonString(sections.general, "general_config", result);

               jsonStr = configs.optString("integration_details_config");
               sections.integrationDetails = jsonStr;
               JsonUtils.validateJsonString(sections.integrationDetails, "integration_details_config", result);

               jsonStr = configs.optString("notifications_config");
               sections.notifications = jsonStr;
               JsonUtils.validateJsonString(sections.notifications, "notifications_config", result);

               jsonStr = configs.optString("video_player_config");
               sections.videoPlayer = jsonStr;
               JsonUtils.validateJsonString(sections.videoPlayer, "video_player_config", result);

               jsonStr = configs.optString("vast_request_config");
               sections.vastRequest = jsonStr;
               JsonUtils.validateJsonString(sections.vastRequest, "vast_request_config", result);

               jsonStr = configs.optString("vast_parsing_config");
               sections.vastParsing = jsonStr;
               JsonUtils.validateJsonString(sections.vastParsing, "vast_parsing_config", result);

               jsonStr = configs.optString("video_wifi_config");
               sections.videoWifi = jsonStr;
               JsonUtils.validateJsonString(sections.videoWifi, "video_wifi_config", result);

               jsonStr = configs.optString("video_cellular_config");
               sections.videoCellular = jsonStr;
               JsonUtils.validateJsonString(sections.videoCellular, "video_cellular_config", result);

               jsonStr = configs.optString("network_statistics_config");
               sections.networkStatistics = jsonStr;
               JsonUtils.validateJsonString(sections.networkStatistics, "network_statistics_config", result);

               jsonStr = configs.optString("cellular_network_config");
               sections.cellularNetwork = jsonStr;
               JsonUtils.validateJsonString(sections.cellularNetwork, "cellular_network_config", result);

               jsonStr = configs.optString("creative_error_config");
               sections.creativeError = jsonStr;
               JsonUtils.validateJsonString(sections.creativeError, "creative_error_config", result);

               jsonStr = configs.optString("supp_data_error_config");
               sections.suppDataError = jsonStr;
               JsonUtils.validateJsonString(sections.suppDataError, "supp_data_error_config", result);

               jsonStr = configs.optString("analytics_application_details_config");
               sections.analyticsApplicationDetails = jsonStr;
               JsonUtils.validateJsonString(sections.analyticsApplicationDetails, "analytics_application_details_config", result);

               jsonStr = configs.optString("features_config");
               sections.features = jsonStr;
               JsonUtils.validateJsonString(sections.features, "features_config", result);

               jsonStr = configs.optString("ads_config");
               sections.ads = jsonStr;
               JsonUtils.validateJsonString(sections.ads, "ads_config", result);

               // Sections are attached only when "configs" exists; otherwise the SdkConfig carries
               // a status but no sections.
               sdkConfig.sections = sections;
            }
         }

         // sdkConfig is attached even when problems were collected, and parseStream uses it only
         // after isValid passes.
         result.sdkConfig = sdkConfig;
      }

      return result;
   }

   /**
    * Gets the SDK registry through reflection.
    *
    * @param context Application's context.
    * @return The sdk registry instance, or {@code null}.
    */
   @Nullable
   private static AdSdkRegistry getSdkManager(@Nullable Context context) {
      // Invokes the static method al33zq of the SDK class via reflection. A null context, a
      // missing method or a failed call all return null, and every caller treats null as no
      // registry.
      if (context != null) {
         try {
            // reflection
            Method method = VerveAdSDK.class.getDeclaredMethod("al33zq", Context.class);
            method.setAccessible(true);
            return (AdSdkRegistry) method.invoke(null, context);
         } catch (Exception e) {
            // ignore
         }
      }
      return null;
   }

   @Override
   public int getPriority() {
      return 1000;
   }
}
