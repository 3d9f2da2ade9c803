package com.garrotor.advert.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.SystemClock;

import com.garrotor.advert.NetworkRequestRecord;
import com.garrotor.advert.NetworkRequestRecord.AdRequestType;
import com.garrotor.advert.VerveAdSDK;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class NetworkStatisticsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private void record(AdRequestType type, String protocol, long millis) {
		NetworkRequestRecord record = new NetworkRequestRecord(protocol, type, "WIFI");
		// The clock moves between construction and finish, so each record lasts exactly millis.
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
		record.finish();
		NetworkStatisticsStore.recordResult(app, record);
	}

	private TimedReport report() {
		return new NetworkStatisticsTask(app, SystemClock.elapsedRealtime(),
			VerveAdSDK.getConfiguration(app).getSdkSettingsConfig().networkStatisticsModule).buildReport();
	}

	@Test
	public void requestsAggregatePerTypeAndProtocolIntoOneReportEntryEach() throws Exception {
		// With nothing recorded, no report is built.
		assertNull(report());

		record(AdRequestType.CONFIGURATION, "https", 100);
		record(AdRequestType.CONFIGURATION, "https", 300);
		// The three durations total 601 ms, a mean of 200.33, which is reported as "200".
		record(AdRequestType.CONFIGURATION, "https", 201);
		record(AdRequestType.ADCEL_VIDEO, "http", 50);
		JSONArray endpoints = report().toJson().getJSONArray("endpoints");
		assertEquals(2, endpoints.length());
		// The assertions rely on ADCEL_VIDEO being the first endpoint and CONFIGURATION the
		// second.
		assertEquals("ADCEL_VIDEO", endpoints.getJSONObject(0).getString("name"));
		assertEquals("http", endpoints.getJSONObject(0).getString("protocol"));
		JSONObject configuration = endpoints.getJSONObject(1).getJSONObject("duration");
		assertEquals("3", configuration.getString("count"));
		assertEquals("100", configuration.getString("min"));
		assertEquals("300", configuration.getString("max"));
		// The running mean is kept in whole milliseconds.
		assertEquals("200", configuration.getString("average"));
	}
}
