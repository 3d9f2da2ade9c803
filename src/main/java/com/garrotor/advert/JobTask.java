package com.garrotor.advert;

import android.content.Context;

import com.garrotor.advert.reporting.AdTaskFactory;

/**
 * Runs the task of a job id (see {@link AdTaskFactory#createTask}) and calls its callback once, when the task is
 * done.
 */
public class JobTask {

	private final Context context;
	private ResponseCallback.ResultCallback callback;

	public JobTask(Context context, ResponseCallback.ResultCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Runs the job's task off the calling thread; a job id without a task completes at once, with false.
	 */
	public void run(int jobId) {
		if (!start(jobId)) {
			// With no task for the id, the callback completes at once on the calling thread.
			finish(false);
		}
	}

	/**
	 * @return false if the job id has no task; the callback is then not called
	 */
	boolean start(int jobId) {
		ServiceHolder<?, ?, ?, ?> holder = AdTaskFactory.createTask(jobId);
		if (holder == null) {
			return false;
		}
		// The callback arrives on a pool thread, not the caller's.
		holder.run(context, new TaskCallbacks.ResultCallback() {
			@Override
			public void onResult(boolean result) {
				finish(result);
			}
		});
		return true;
	}

	/**
	 * Synchronized, and cleared after the call, so the callback runs at most once whichever thread
	 * finishes first.
	 */
	private synchronized void finish(boolean result) {
		if (callback != null) {
			callback.onComplete(result);
			callback = null;
		}
	}
}
