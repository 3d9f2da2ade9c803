package com.garrotor.advert;

import android.content.Context;

/**
 * Runs the task of one job id for {@link VerveSupportIntentService}.
 */
final class ServiceJobTask extends JobTask {

	private final int jobId;

	ServiceJobTask(Context context, ResponseCallback.ResultCallback callback, int jobId) {
		super(context, callback);
		this.jobId = jobId;
	}

	/**
	 * @return false if the job could not be started; the callback is then not called
	 */
	boolean start() {
		// Uses the id fixed at construction.
		return start(jobId);
	}
}
