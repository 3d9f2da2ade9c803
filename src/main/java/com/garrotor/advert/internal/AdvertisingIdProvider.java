package com.garrotor.advert.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.garrotor.advert.AdError;
import com.garrotor.advert.reporting.AdvertisingIdInfo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from the advertising id service of Google Play services, where the
 * device has one.
 */
public class AdvertisingIdProvider {

	private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
	private static final String SERVICE_PACKAGE = "com.google.android.gms";
	private static final String SERVICE_INTERFACE = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

	/**
	 * Binds to the service and asks it for the id and the opt-out flag; blocks until it answers.
	 *
	 * @return the info, with a null id when the device has no advertising id service
	 */
	@WorkerThread
	@NonNull
	public AdvertisingIdInfo getAdvertisingIdInfo(@NonNull Context context) throws InterruptedException, RemoteException {
		AdvertisingIdInfo info = new AdvertisingIdInfo();
		// onServiceConnected runs on the main thread and hands the binder over through this queue.
		// On the main thread the wait below could only time out.
		final BlockingQueue<IBinder> binders = new LinkedBlockingQueue<>();
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				binders.offer(service);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
		if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			try {
				// Waits at most 10 seconds. On timeout the info keeps a null id.
				IBinder binder = binders.poll(10, TimeUnit.SECONDS);
				if (binder != null) {
					info.id = call(binder, 1).readString();
					info.optedOut = call(binder, 2).readInt() != 0;
				}
			} finally {
				// Unbinds even when a call throws. Runs only if bindService succeeded.
				context.unbindService(connection);
			}
		}
		return info;
	}

	/**
	 * Calls the service: code 1 answers the id, code 2 whether ad tracking is limited.
	 */
	private static Parcel call(IBinder binder, int code) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(SERVICE_INTERFACE);
			// Only code 2 takes an argument after the interface token.
			if (code == 2) {
				data.writeInt(1);
			}
			binder.transact(code, data, reply, 0);
			// Rethrows an exception the service wrote into the reply, before the caller reads from
			// it.
			reply.readException();
			return reply;
		} finally {
			data.recycle();
		}
	}

	/**
	 * @return the Google Mobile Ads error code of an SDK error; see {@link AdvertUtils#toErrorCode(int)}
	 */
	public static int toErrorCode(AdError error) {
		return AdvertUtils.toErrorCode(error.getErrorCode());
	}
}
