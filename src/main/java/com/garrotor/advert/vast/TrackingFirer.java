/*
 * Fires tracking requests for lists of URLs after expanding the macros in each URL. Every fireAll
 * or fireAllUrls call gets its own single-thread executor, so one batch's requests run one at a
 * time in list order, while separate batches may overlap. Each URL becomes a FetchTask that
 * connects in the background with a 15 second timeout and records a non-200 status or a thrown
 * error. On the main thread it then reports the outcome to the listener, if the listener is still
 * reachable.
 */
package com.garrotor.advert.vast;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.internal.HttpConnector;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A general purpose class to fire tracking requests
 */
class TrackingFirer {

	static void fireAll(@Nullable List<BaseUriId> entries, @NonNull Macros macros, @Nullable TrackingListener listener) {
		if (entries == null || entries.isEmpty()) {
			return;
		}

		// A new executor per batch keeps a slow batch from holding up another.
		SerialExecutor executor = new SerialExecutor();
		for (BaseUriId event : entries) {
			fireUrl(executor, event.getUri(), macros, listener);
		}
	}

	static void fireAllUrls(@Nullable List<String> entries, @NonNull Macros macros, @Nullable TrackingListener listener) {
		if (entries == null || entries.isEmpty()) {
			return;
		}

		SerialExecutor executor = new SerialExecutor();
		for (String url : entries) {
			fireUrl(executor, url, macros, listener);
		}
	}

	/**
	 * The VAST error code is written into the error-code macro and then the Error URLs are fired
	 * with it.
	 */
	static void fireError(@NonNull VideoAd videoAd, int errorCode) {
		videoAd.macros.setErrorCode(errorCode);
		fireAllUrls(videoAd.getErrorUrls(), videoAd.macros, null);
	}

	private static void fireUrl(Executor executor, String url, @NonNull Macros macros, @Nullable TrackingListener listener) {
		// Null or empty URLs are skipped without telling the listener.
		if (!TextUtils.isEmpty(url)) {
			FetchTask task = new FetchTask(listener);
			// Macros are expanded here on the calling thread, so later changes to macros do not
			// alter requests already queued.
			task.executeOnExecutor(executor, macros.replaceMacros(url));
		}
	}

	public interface TrackingListener {
		void onSuccess(String url);

		void onError(String url, String error);
	}

	private static final class FetchTask extends AsyncTask<String, Void, FetchTask.TrackingResult> {

		private WeakReference<TrackingListener> listenerRef;

		FetchTask(TrackingListener listener) {
			// The listener is held weakly so queued requests do not keep it alive; a null or
			// collected listener gets no callbacks.
			this.listenerRef = new WeakReference<>(listener);
		}

		@Override
		protected TrackingFirer.FetchTask.TrackingResult doInBackground(String... params) {
			return fetchUrl(params);
		}

		protected TrackingFirer.FetchTask.TrackingResult fetchUrl(String... params) {
			String trackingUrl = params[0];

			TrackingFirer.FetchTask.TrackingResult result = new TrackingFirer.FetchTask.TrackingResult(trackingUrl);

			HttpConnector.ConnectionOptions options = new HttpConnector.ConnectionOptions();
			options.timeout = 15 * 1000;

			HttpURLConnection con = null;
			try {
				con = HttpConnector.open(trackingUrl, options);
				int responseCode = con.getResponseCode();
				// Only 200 counts as success; 204 or any other code is reported as an error.
				if (responseCode != 200) {
					result.error = "status code: " + responseCode;
				}
			} catch (Throwable t) {
				// An exception without a message is named by its class, so it is still an error.
				result.error = t.getMessage() != null ? t.getMessage() : t.toString();
			} finally {
				// The connection is closed whether the request succeeded or threw.
				if (con != null) {
					con.disconnect();
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(@NonNull TrackingFirer.FetchTask.TrackingResult result) {
			deliverResult(result);
		}

		protected void deliverResult(@NonNull TrackingFirer.FetchTask.TrackingResult result) {
			TrackingListener listener = listenerRef.get();

			if (listener != null) {
				// An empty or null error means success.
				if (TextUtils.isEmpty(result.error)) {
					listener.onSuccess(result.url);
				} else {
					listener.onError(result.url, result.error);
				}
			}
		}

		static class TrackingResult {
			String url;
			String error;

			TrackingResult(String url) {
				this.url = url;
			}
		}
	}

	private static class SerialExecutor implements Executor {
		private Executor executor;

		SerialExecutor() {
			// The one thread ends once the batch has been idle for a second.
			ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
			// Without this, each batch's executor would keep its core thread alive indefinitely.
			pool.allowCoreThreadTimeOut(true);
			executor = pool;
		}

		@Override
		public void execute(@NonNull Runnable command) {
			executor.execute(command);
		}
	}
}
