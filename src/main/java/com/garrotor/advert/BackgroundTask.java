package com.garrotor.advert;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Computes a result off the main thread and hands it to the main thread.
 */
class BackgroundTask {

	/**
	 * A cached pool makes threads as needed and reuses idle ones, so tasks run in parallel without
	 * a fixed limit.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	interface TaskCallback {
		Object computeResult();

		void onResult(Object result);
	}

	void execute(final TaskCallback callback) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Object result = callback.computeResult();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// onResult always runs on the main thread, even when execute was called
						// from another.
						callback.onResult(result);
					}
				});
			}
		});
	}
}
