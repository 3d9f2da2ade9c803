package com.garrotor.advert.reporting;

import android.content.Context;

import androidx.core.util.Pair;

import com.garrotor.advert.Logger;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.config.IntegrationDetailsConfig;
import com.garrotor.advert.config.SdkSettings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Reports the requests of the mediation adapters: each becomes a {@link DataReport} of the adapter
 * class, the ad size and the request's values, which {@link PayloadSender} sends off the main
 * thread to the endpoint of the configuration's SDK settings, when these enable the integration
 * details.
 */
public final class MediationRequestTracker {

	/**
	 * The token of the adapters' reports.
	 */
	private static final String TOKEN = "integrationDetails";

	/**
	 * Made eagerly, so one executor serves every adapter.
	 */
	private static final MediationRequestTracker INSTANCE = new MediationRequestTracker();

	/**
	 * One thread: reports go out one at a time in the order tracked, never on the caller's thread.
	 */
	private final Executor executor = Executors.newSingleThreadExecutor();

	private MediationRequestTracker() {
	}

	public static MediationRequestTracker getInstance() {
		return INSTANCE;
	}

	/**
	 * Reports a request of a DFP adapter, whose values are its keyword and ad unit; see {@link #track}.
	 */
	public void trackMediationRequest(Context context, String keyword, String adUnit, String className, String size) {
		// LinkedHashMap keeps keyword before adUnit in the report.
		Map<String, String> values = new LinkedHashMap<>();
		values.put("keyword", keyword);
		values.put("adUnit", adUnit);
		track(context, className, values, size);
	}

	/**
	 * Reports a request of a mediation adapter.
	 *
	 * @param className the adapter's simple class name
	 * @param values the request's values, the server extras of a MoPub request
	 * @param size the ad size ("320x50"), or "N/A"
	 */
	public void track(Context context, String className, Map<String, String> values, String size) {
		// The configuration is read on the caller's thread; only the send is deferred.
		SdkSettings settings = VerveAdSDK.getConfiguration(context).getSdkSettingsConfig();
		IntegrationDetailsConfig module = settings.getModule(IntegrationDetailsConfig.class);
		final String endpoint = settings.getEndpoint();
		// No module, a disabled module or no endpoint drops the report without a log line.
		if (module == null || !module.isEnabled() || endpoint == null) {
			return;
		}
		List<Pair<String, String>> pairs = new ArrayList<>();
		for (Map.Entry<String, String> value : values.entrySet()) {
			pairs.add(new Pair<>(value.getKey(), value.getValue()));
		}
		// The pairs are copied from the map now, so later changes to values do not reach the
		// report.
		final DataReport report = new DataReport(className, size, pairs, TOKEN);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					PayloadSender.send(endpoint, report.toJson().toString());
				} catch (Exception e) {
					Logger.error("The mediation request report could not be sent: " + e);
				}
			}
		});
	}
}
