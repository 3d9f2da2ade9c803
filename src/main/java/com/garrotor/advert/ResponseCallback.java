package com.garrotor.advert;

import android.content.Context;

import com.garrotor.advert.config.SdkConfig;
import com.garrotor.advert.reporting.AdvertisingIdInfo;

/**
 * A request that is answered later through a listener, with the callback types its callers use.
 *
 * @param <P> the type that describes where a request goes
 * @param <L> the listener that receives the answer
 */
public interface ResponseCallback<P, L> {

	/**
	 * Starts fetching the configuration.
	 *
	 * @return {@code false} if the request could not be started
	 */
	boolean fetchConfig(Context context, SdkConfig config, AdvertisingIdInfo info, long lastRun, L listener);

	/**
	 * Receives the two outcomes of a request; which outcome goes to which method is up to the request.
	 */
	interface Listener<R, F> {
		/**
		 * VerveAdSDK treats both outcomes of a configuration fetch as a finished start. A failure
		 * keeps the current configuration.
		 */
		void onResult(R result);

		void onFailure(F failure);
	}

	/**
	 * Called once when a background job is done.
	 */
	interface ResultCallback {
		/**
		 * JobTask calls this at most once, with false when the job id has no task.
		 */
		void onComplete(boolean success);
	}

	/**
	 * Marker type for results that may carry a failure.
	 */
	interface FailureMarker {
	}

	/**
	 * Marker type for failure results.
	 */
	interface Failure {
	}
}
