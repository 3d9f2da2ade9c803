package com.garrotor.advert;

/**
 * The callbacks of the reporting tasks.
 */
public interface TaskCallbacks {

	/**
	 * Receives the result of a task that was sent or not.
	 */
	interface Listener<S, F> {
		void onSuccess(S result);

		/**
		 * Called instead of onSuccess when the send did not go through.
		 */
		void onFailure(F failure);
	}

	/**
	 * Receives whether a task went through.
	 */
	interface ResultCallback extends com.garrotor.advert.report.ResultCallback {
	}
}
