package com.garrotor.advert;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.garrotor.advert.internal.IntentDispatcher;
import com.garrotor.advert.reporting.NetworkStatisticsStore;
import com.garrotor.advert.stub.StandInServer;

import java.util.List;
import java.util.concurrent.CountDownLatch;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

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
		// Only the job id is set; every other argument is null, 0 or false.
		return new JobParameters(null, null, jobId, null, null, null, 0, false, false, false, null, null, null);
	}

	private List<StandInServer.Request> payloads() {
		List<StandInServer.Request> requests = server.requests();
		// Only requests whose path starts with "/payload" are kept.
		requests.removeIf(request -> !request.pathAndQuery.startsWith("/payload"));
		return requests;
	}

	@Test
	public void bootCompletedSchedulesTheJobsWhileTheSdkIsOn() throws Exception {
		server = StandInSdk.start(folder.getRoot());
		JobScheduler jobScheduler = app.getSystemService(JobScheduler.class);
		// Jobs scheduled by the SDK's start are cancelled, so the count below comes only from the
		// broadcast.
		jobScheduler.cancelAll();

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(getMainLooper()).idle();
		assertEquals(1, jobScheduler.getAllPendingJobs().size());
		// Job 2008 repeats every hour: 60 * 60 * 1000 = 3,600,000 ms.
		JobInfo job = jobScheduler.getPendingJob(2008);
		assertEquals(60 * 60 * 1000L, job.getIntervalMillis());
		assertEquals(VerveSupportJobService.class.getName(), job.getService().getClassName());

		jobScheduler.cancelAll();
		// With SDK mode 0, the boot broadcast schedules nothing.
		VerveAdSDK.getRegistry(app).createSupportSettings(app).edit(app).setSdkMode(0).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(getMainLooper()).idle();
		assertTrue(jobScheduler.getAllPendingJobs().isEmpty());
	}

	@Test
	public void aJobAlarmReachesTheIntentServiceWhichRunsTheJobAndStops() throws Exception {
		server = StandInSdk.start(folder.getRoot(), "\"job_scheduler\": \"true\"", "\"job_scheduler\": \"false\"");
		// The new configuration chose alarms over jobs.
		assertTrue(app.getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(60 * 60 * 1000L, alarm.getIntervalMs());
		// getNextScheduledAlarm removes what it returns, so null here means the hourly alarm was
		// the only one.
		assertNull(alarms.getNextScheduledAlarm());

		alarm.operation.send();
		shadowOf(getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals("verve_job_2008", started.getAction());
		// The sign must be IntentDispatcher's canonical name; the service refuses any other, as a
		// later test shows.
		assertEquals(IntentDispatcher.class.getCanonicalName(), started.getStringExtra("sign"));
		// The wake lock is taken when the alarm fires and must be released once the job is done.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		// Start id 7 is used so the stopSelf id can be matched to this start.
		VerveSupportIntentService service = Robolectric.buildService(VerveSupportIntentService.class, started)
			.create().startCommand(0, 7).get();
		// It stops for its own start only, so a start still queued goes on.
		StandInSdk.idleUntil(() -> shadowOf(service).getStopSelfId() == 7);
		assertEquals(1, payloads().size());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void aStartQueuedWhenALaterOneStopsTheServiceStillRuns() throws Exception {
		server = StandInSdk.start(folder.getRoot());
		Intent job = new Intent(app, VerveSupportIntentService.class).setAction("verve_job_2008")
			.putExtra("sign", IntentDispatcher.class.getCanonicalName());
		ServiceController<VerveSupportIntentService> controller = Robolectric.buildService(VerveSupportIntentService.class, job).create();
		// The service's thread is still busy when both starts arrive.
		CountDownLatch busy = new CountDownLatch(1);
		// The service's looper is read by reflection. The blocking runnable keeps its thread busy,
		// so both starts queue behind it.
		new Handler(ReflectionHelpers.<Looper>getField(controller.get(), "looper")).post(() -> {
			try {
				busy.await();
			} catch (InterruptedException ignored) {
			}
		});
		controller.startCommand(0, 1);
		// The second start has no action: it is refused at once and, as the last start, stops the service.
		controller.withIntent(new Intent(app, VerveSupportIntentService.class)).startCommand(0, 2);
		// The refused second start stops with id 2, the latest id.
		assertEquals(2, shadowOf(controller.get()).getStopSelfId());
		// The service is destroyed before its thread is released; the queued job still has to send
		// its payload.
		controller.destroy();
		busy.countDown();
		StandInSdk.idleUntil(() -> payloads().size() == 1);
	}

	@Test
	public void theIntentServiceRefusesAnUnknownSign() throws Exception {
		server = StandInSdk.start(folder.getRoot());
		Intent intent = new Intent(app, VerveSupportIntentService.class).setAction("verve_job_2008").putExtra("sign", "other");
		VerveSupportIntentService service = Robolectric.buildService(VerveSupportIntentService.class, intent)
			.create().startCommand(0, 1).get();
		assertTrue(shadowOf(service).isStoppedBySelf());
		// There is no event to wait for, so 100 ms gives a wrongly started job time to send before
		// the check.
		Thread.sleep(100);
		assertTrue(payloads().isEmpty());
	}

	@Test
	public void theJobServiceSendsTheRecordedStatisticsThenFinishes() throws Exception {
		// The configuration request of the start is recorded, and so is a VAST request.
		server = StandInSdk.start(folder.getRoot());
		NetworkRequestRecord vast = new NetworkRequestRecord("https", NetworkRequestRecord.AdRequestType.ADCEL_VIDEO, "wifi");
		vast.finish();
		NetworkStatisticsStore.recordResult(app, vast);

		VerveSupportJobService service = Robolectric.setupService(VerveSupportJobService.class);
		// True means the work goes on off the main thread; finishing is checked afterwards.
		assertTrue(service.onStartJob(job(2008)));
		StandInSdk.idleUntil(() -> shadowOf(service).getIsJobFinished());
		JSONObject payload = new JSONObject(payloads().get(0).body);
		assertEquals("2vjmzhfu8V0", payload.getString("token"));
		JSONArray endpoints = payload.getJSONObject("networkStatistics").getJSONArray("endpoints");
		assertEquals(2, endpoints.length());
		assertEquals("CONFIGURATION", endpoints.getJSONObject(0).getString("name"));
		// The configuration request went to the plain-http server, hence "http".
		assertEquals("http", endpoints.getJSONObject(0).getString("protocol"));
		assertEquals("ADCEL_VIDEO", endpoints.getJSONObject(1).getString("name"));
		assertEquals("1", endpoints.getJSONObject(1).getJSONObject("duration").getString("count"));
		// What was sent is cleared.
		assertNull(VerveAdSDK.getRegistry(app).getPreferencesStorage(app).getString("adcel_videohttps"));
	}

	@Test
	public void actionsAndJobIdsAreTheFactorysTasks() {
		// Only "verve_job_" followed by 2000 through 2009 maps to a job id; anything else gives
		// -1.
		assertEquals(2000, ServiceScheduler.getJobId("verve_job_2000"));
		assertEquals(2009, ServiceScheduler.getJobId("verve_job_2009"));
		assertEquals(-1, ServiceScheduler.getJobId("verve_job_2010"));
		assertEquals(-1, ServiceScheduler.getJobId("verve_job_"));
		assertEquals(-1, ServiceScheduler.getJobId(Intent.ACTION_BOOT_COMPLETED));

		// A job without a task finishes at once.
		VerveSupportJobService service = Robolectric.setupService(VerveSupportJobService.class);
		// Job 2010 has no task: onStartJob still returns true, yet the job is already finished.
		assertTrue(service.onStartJob(job(2010)));
		assertTrue(shadowOf(service).getIsJobFinished());
	}
}
