package com.garrotor.advert.internal;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.ServiceUtils;

/**
 * Starts the SDK's service for a broadcast and keeps the device awake until the service has finished the
 * request, or for a minute at most.
 */
public final class IntentDispatcher {

	private static final String EXTRA_REQUEST_ID = "verve_request_id";
	private static final IntentDispatcher instance = new IntentDispatcher();

	private final SparseArray<PowerManager.WakeLock> requests = new SparseArray<>();
	private int nextRequestId = 1;

	private IntentDispatcher() {
	}

	public static IntentDispatcher getInstance() {
		return instance;
	}

	/**
	 * @return the request id the intent was tagged with, or -1
	 */
	public static int getRequestId(@Nullable Intent intent) {
		return intent == null ? -1 : intent.getIntExtra(EXTRA_REQUEST_ID, -1);
	}

	/**
	 * Tags the intent with a new request id and this class as its sign, and starts its service.
	 */
	public void startService(@NonNull Context context, @NonNull Intent intent) {
		PowerManager.WakeLock wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
			.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VerveAdSDK:" + intent.getAction());
		// Not reference counted, so a single release ends the lock.
		wakeLock.setReferenceCounted(false);
		int requestId;
		// startService and finishRequest may run on different threads, so ids are issued and
		// stored under this lock.
		synchronized (requests) {
			requestId = nextRequestId++;
			requests.put(requestId, wakeLock);
		}
		// The timeout lets the device sleep after a minute even if finishRequest never comes.
		wakeLock.acquire(60 * 1000L);
		intent.putExtra(EXTRA_REQUEST_ID, requestId);
		if (!ServiceUtils.startServiceWithSign(context, IntentDispatcher.class.getCanonicalName(), intent)) {
			// A service that never started will never finish the request, so it is finished here.
			finishRequest(requestId);
		}
	}

	/**
	 * Lets the device sleep again once the service is done with the request.
	 */
	public void finishRequest(int requestId) {
		PowerManager.WakeLock wakeLock;
		synchronized (requests) {
			// An unknown or already finished id finds no lock and does nothing, so finishing twice
			// has no effect.
			wakeLock = requests.get(requestId);
			requests.remove(requestId);
		}
		if (wakeLock != null) {
			wakeLock.release();
		}
	}
}
