package com.garrotor.advert;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.garrotor.advert.config.SdkConfig;
import com.garrotor.advert.config.SdkSettings;
import com.garrotor.advert.reporting.AdTaskFactory;

/**
 * Schedules the SDK's background jobs: each job id that {@link AdTaskFactory} knows, at the interval the
 * configuration gives its task, either as a periodic job of {@link VerveSupportJobService} or as a repeating
 * "verve_job_&lt;id&gt;" alarm broadcast to {@link VerveSupportReceiver}, as the configuration chooses.
 */
public final class ServiceScheduler {

	private static final String ACTION_PREFIX = "verve_job_";

	/**
	 * The first job id of {@link AdTaskFactory#createTask}; the ids that follow it count up.
	 */
	private static final int FIRST_JOB_ID = 2000;

	private ServiceScheduler() {
	}

	/**
	 * Schedules the jobs with the SDK's configuration.
	 *
	 * @param context Application's context.
	 * @param reschedule true to cancel the scheduled jobs first, so that jobs the configuration no longer runs stop.
	 * @param delay milliseconds until the first alarm.
	 * @param window milliseconds within which the system may run a periodic job.
	 */
	public static void schedule(Context context, boolean reschedule, int delay, long window) {
		schedule(context, VerveAdSDK.getConfiguration(context), reschedule, delay, window);
	}

	/**
	 * @return the job id of a "verve_job_&lt;id&gt;" action, or -1 if the action names no job
	 */
	public static int getJobId(String action) {
		if (action != null && action.startsWith(ACTION_PREFIX)) {
			try {
				// E.g. "verve_job_2001" gives 2001 if the factory has a task for it. "verve_job_x"
				// fails to parse and gives -1.
				int jobId = Integer.parseInt(action.substring(ACTION_PREFIX.length()));
				if (AdTaskFactory.createTask(jobId) != null) {
					return jobId;
				}
			} catch (NumberFormatException ignored) {
			}
		}
		return -1;
	}

	/**
	 * Called after a new configuration was stored and handed to the SDK: while the SDK is on, the jobs are
	 * scheduled anew with its intervals.
	 *
	 * @param context Application's context.
	 * @param oldConfig the configuration in force before.
	 * @param newConfig the new configuration.
	 */
	public static void onConfigUpdated(Context context, SdkConfig oldConfig, SdkConfig newConfig) {
		if (VerveAdSDK.isOn(context)) {
			// 4 s until the first alarm and a 60 s flex window. Everything scheduled is cancelled
			// first.
			schedule(context, newConfig, true, 4000, 60000L);
		}
	}

	private static void schedule(Context context, SdkConfig config, boolean reschedule, int delay, long window) {
		SdkSettings settings = config.getSdkSettingsConfig();
		JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		ServiceHolder<?, ?, ?, ?> holder;
		// Ids are probed upward from 2000 until createTask returns null. The ids must therefore be
		// contiguous, since a gap hides every later job.
		for (int jobId = FIRST_JOB_ID; (holder = AdTaskFactory.createTask(jobId)) != null; jobId++) {
			Intent intent = new Intent(context, VerveSupportReceiver.class).setAction(ACTION_PREFIX + jobId);
			// The request code and the action both carry the job id, so each job gets its own
			// PendingIntent, which the cancel below matches.
			PendingIntent alarm = PendingIntent.getBroadcast(context, jobId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			if (reschedule) {
				// Cancelling comes before the interval check, so jobs whose interval dropped to 0
				// stop.
				jobScheduler.cancel(jobId);
				alarmManager.cancel(alarm);
			}
			long interval = holder.getInterval(config);
			if (interval <= 0) {
				continue;
			}
			// The job scheduler wins when both are enabled. With neither, nothing is scheduled,
			// though a reschedule has still cancelled the old jobs.
			if (settings.isJobSchedulerEnabled()) {
				JobInfo.Builder job = new JobInfo.Builder(jobId, new ComponentName(context, VerveSupportJobService.class));
				// The overload with a flex window exists only from API 24 (N).
				jobScheduler.schedule(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? job.setPeriodic(interval, window).build()
					: job.setPeriodic(interval).build());
			} else if (settings.isAlarmManagerEnabled()) {
				// ELAPSED_REALTIME does not wake the device. Inexact repeating lets the system
				// batch alarms, so the first run comes roughly delay ms from now.
				alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay,
					interval, alarm);
			}
		}
	}
}
