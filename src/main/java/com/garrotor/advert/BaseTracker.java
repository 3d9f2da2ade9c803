package com.garrotor.advert;

import android.os.Handler;
import android.os.Looper;

/**
 * A tracker that checks the playback progress every {@value #INTERVAL_MS} ms on the main thread,
 * from its creation, or from {@link #startTracking()} again, until {@link #resetTracking()}.
 */
public abstract class BaseTracker {

	private static final long INTERVAL_MS = 200;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable check = new Runnable() {
		@Override
		public void run() {
			// The next check is posted before checkProgress runs. If checkProgress calls
			// resetTracking, that call then removes this post and the chain stops.
			handler.postDelayed(this, INTERVAL_MS);
			checkProgress();
		}
	};

	protected BaseTracker() {
		// The first check comes 200 ms later on the main looper, after a subclass constructor
		// running on the main thread has finished.
		startTracking();
	}

	/**
	 * (Re)starts the checks, e.g. when the playback resumes.
	 */
	protected void startTracking() {
		// Removing first keeps one pending check, so repeated starts never run two chains at once.
		handler.removeCallbacks(check);
		handler.postDelayed(check, INTERVAL_MS);
	}

	public abstract void checkProgress();

	/**
	 * Stops the checks.
	 */
	protected void resetTracking() {
		handler.removeCallbacks(check);
	}
}
