package com.garrotor.advert;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.garrotor.advert.config.PrefixFilter;
import com.garrotor.advert.config.SdkConfig;
import com.garrotor.advert.reporting.AbstractTask;

/**
 * Holds the task of one background job (see {@link com.garrotor.advert.reporting.AdTaskFactory}).
 *
 * @param <T> the task
 * @param <C> the filter config of the task's report
 * @param <S> the success result of the task's senders
 * @param <F> the failure result of the task's senders
 */
public final class ServiceHolder<T extends AbstractTask<C>, C extends PrefixFilter, S extends AbstractTask.SuccessResult, F extends AbstractTask.FailureResult> {

	private final T task;

	public ServiceHolder(T task) {
		this.task = task;
	}

	/**
	 * @return the interval at which the configuration runs the task in milliseconds, 0 if it does not run it
	 */
	public long getInterval(@NonNull SdkConfig config) {
		// ServiceScheduler schedules nothing for a job when this is 0 or less.
		return task.getInterval(config);
	}

	/**
	 * Runs the task with the SDK's configuration on a pool thread; the callback, called on that thread, gets
	 * whether the task went through.
	 */
	public void run(@NonNull final Context context, @NonNull final TaskCallbacks.ResultCallback callback) {
		// The executor is the one that all AsyncTasks in the process share.
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// The configuration is read when the task runs, not when it was scheduled. The
				// callback stays on the pool thread.
				callback.onResult(task.run(context, VerveAdSDK.getConfiguration(context)));
			}
		});
	}
}
