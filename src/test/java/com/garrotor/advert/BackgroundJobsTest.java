package com.garrotor.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobParameters;

import com.garrotor.advert.reporting.NetworkStatisticsStore;
import com.garrotor.advert.stub.StandInServer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	private static JobParameters job(int jobId) {
		return new JobParameters(null, null, jobId, null, null, null, 0, false, false, false, null, null, null);
	}

	private List<StandInServer.Request> payloads() {
		List<StandInServer.Request> requests = server.requests();
		requests.removeIf(request -> !request.pathAndQuery.startsWith("/payload"));
		return requests;
	}

	@Test
	public void theJobServiceSendsTheRecordedStatisticsThenFinishes() throws Exception {
		// The configuration request of the start is recorded, and so is a VAST request.
		server = StandInSdk.start(folder.getRoot());
		NetworkRequestRecord vast = new NetworkRequestRecord("https", NetworkRequestRecord.AdRequestType.ADCEL_VIDEO, "wifi");
		vast.finish();
		NetworkStatisticsStore.recordResult(app, vast);

		VerveSupportJobService service = Robolectric.setupService(VerveSupportJobService.class);
		assertTrue(service.onStartJob(job(2008)));
		StandInSdk.idleUntil(() -> shadowOf(service).getIsJobFinished());
		JSONObject payload = new JSONObject(payloads().get(0).body);
		assertEquals("2vjmzhfu8V0", payload.getString("token"));
		JSONArray endpoints = payload.getJSONObject("networkStatistics").getJSONArray("endpoints");
		assertEquals(2, endpoints.length());
		assertEquals("CONFIGURATION", endpoints.getJSONObject(0).getString("name"));
		assertEquals("http", endpoints.getJSONObject(0).getString("protocol"));
		assertEquals("ADCEL_VIDEO", endpoints.getJSONObject(1).getString("name"));
		assertEquals("1", endpoints.getJSONObject(1).getJSONObject("duration").getString("count"));
		// What was sent is cleared.
		assertNull(VerveAdSDK.getRegistry(app).getPreferencesStorage(app).getString("adcel_videohttps"));
	}

	@Test
	public void aJobWithoutATaskFinishesAtOnce() {
		VerveSupportJobService service = Robolectric.setupService(VerveSupportJobService.class);
		assertTrue(service.onStartJob(job(2010)));
		assertTrue(shadowOf(service).getIsJobFinished());
	}
}
