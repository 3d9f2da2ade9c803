package com.garrotor.advert;

import android.content.Context;
import android.text.TextUtils;

import com.garrotor.advert.config.SdkConfig;
import com.garrotor.advert.internal.HttpConnector;
import com.garrotor.advert.reporting.NetworkStatisticsStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Sends a display ad request (banner or interstitial) to the display base url of the configuration
 * off the main thread, and hands the outcome to the main thread: the ad markup, no ad (a 204 or an
 * empty body), or the error (1 the connection failed or the server answered with an error, 2 the
 * request could not be built, 3 the SDK is turned off).
 */
abstract class DisplayAdTask implements BackgroundTask.TaskCallback {

	private final Context context;
	private final AdRequest request;
	private final String adKeyword;
	/**
	 * Volatile, so a cancel made on any thread is seen when onResult checks it.
	 */
	private volatile boolean cancelled;

	/**
	 * @param adKeyword the ad's keyword, used when the request has none; without either the stored
	 *                  partner keyword is used
	 */
	DisplayAdTask(Context context, AdRequest request, String adKeyword) {
		this.context = context;
		this.request = request;
		this.adKeyword = adKeyword;
	}

	void execute() {
		new BackgroundTask().execute(this);
	}

	/**
	 * The outcome of the request is dropped.
	 */
	void cancel() {
		cancelled = true;
	}

	@Override
	public Object computeResult() {
		// Before initialization the stored mode is not checked, so the request goes out even with
		// the mode off.
		if (VerveAdSDK.isInitialized(context) && !VerveAdSDK.isOn(context)) {
			return new AdError(3, new IllegalStateException(context.getString(R.string.error_functionality_not_available_sdk_off)));
		}
		if (TextUtils.isEmpty(request.getPartnerKeyword())) {
			// Keyword order is the request's own, then the ad's, then the stored partner keyword.
			// The request object is changed in place.
			request.setPartnerKeyword(TextUtils.isEmpty(adKeyword) ? ServiceUtils.getPartnerKeyword(context) : adKeyword);
		}
		try {
			SdkConfig config = VerveAdSDK.getConfiguration(context);
			String url = config.getBaseUrls().getDisplayBaseUrl();
			HttpURLConnection connection = request.openConnection(url, null, new HttpConnector.ConnectionOptions(), context);
			NetworkRequestRecord call = null;
			// Statistics are collected only when records are allowed and statistics are turned on;
			// they are optional, so a failure there leaves the request as it is.
			try {
				if (config.getNetworkStatisticsIntervalConfig().getInterval() > 0 && config.getSdkSettingsConfig().networkStatisticsModule.isEnabled()) {
					call = new NetworkRequestRecord(connection.getURL().getProtocol(), NetworkRequestRecord.AdRequestType.ADCEL_DISPLAY,
						NetworkRequestRecord.getConnectionType(context));
				}
			} catch (Exception ignored) {
			}
			try {
				int status = connection.getResponseCode();
				// A 204 and a blank body both mean no ad (null). Any other non-2xx status becomes
				// an IOException, and so error 1.
				if (status == HttpURLConnection.HTTP_NO_CONTENT) {
					return null;
				} else if (status / 100 != 2) {
					throw new IOException("Ad request was not successful, code: " + status);
				}
				String markup = read(connection.getInputStream());
				return markup.trim().isEmpty() ? null : markup;
			} finally {
				// Runs on every path, including the 204 return and thrown errors. The recorded
				// duration therefore spans from the record's creation to the disconnect.
				connection.disconnect();
				if (call != null) {
					try {
						call.finish();
						NetworkStatisticsStore.recordResult(context, call);
					} catch (Exception ignored) {
					}
				}
			}
		} catch (Exception e) {
			// IOExceptions (network or HTTP status) map to 1. Anything else, such as a failure
			// building the URL, maps to 2.
			return new AdError(e instanceof IOException ? 1 : 2, e);
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		// The body is decoded as UTF-8 whatever charset the response declares.
		return out.toString("UTF-8");
	}

	@Override
	public void onResult(Object result) {
		// A cancelled task has still sent its request; only the delivery of the outcome is
		// dropped.
		if (cancelled) {
			return;
		}
		if (result instanceof AdError) {
			onAdError((AdError) result);
		} else if (result == null) {
			onNoAd();
		} else {
			// Any result that is neither null nor an AdError is the markup string from
			// computeResult.
			onMarkup((String) result);
		}
	}

	abstract void onMarkup(String markup);

	abstract void onNoAd();

	abstract void onAdError(AdError error);
}
