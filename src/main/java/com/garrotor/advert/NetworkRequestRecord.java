package com.garrotor.advert;

import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.garrotor.advert.internal.AdvertUtils;

import java.util.Locale;

/**
 * The timing of one network request of the SDK, kept for the network statistics; the clock runs
 * from its creation until {@link #finish()}.
 */
public class NetworkRequestRecord {

	/**
	 * The kinds of request the statistics tell apart.
	 */
	public enum AdRequestType {
		ADCEL_DISPLAY, CONFIGURATION, SUPPLEMENTAL, ADCEL_VIDEO;

		/**
		 * @return the key the statistics of the type are stored under
		 */
		public String getKey() {
			// Locale.US keeps the key plain ASCII lowercase in any device locale, e.g.
			// ADCEL_DISPLAY gives "adcel_display".
			return name().toLowerCase(Locale.US);
		}
	}

	private final String protocol;
	private final AdRequestType type;
	private final String networkType;
	/**
	 * elapsedRealtime is monotonic, so wall-clock changes during a request do not skew the
	 * duration.
	 */
	private final long start = SystemClock.elapsedRealtime();
	private int duration;

	/**
	 * @param protocol "http" or "https"
	 * @param type the kind of request
	 * @param networkType the network the request goes over
	 */
	public NetworkRequestRecord(String protocol, AdRequestType type, String networkType) {
		this.protocol = protocol;
		this.type = type;
		this.networkType = networkType;
	}

	/**
	 * @return the name of the network the device is on
	 */
	@NonNull
	public static String getConnectionType(Context context) {
		return AdvertUtils.getNetworkInfo(context).getNetworkName();
	}

	/**
	 * Stops the clock.
	 */
	public void finish() {
		// The cast to int holds up to about 24.8 days (2,147,483,647 ms). Before finish the
		// duration is 0, and a second finish measures from creation again.
		duration = (int) (SystemClock.elapsedRealtime() - start);
	}

	public AdRequestType getType() {
		return type;
	}

	public String getProtocol() {
		return protocol;
	}

	/**
	 * @return the milliseconds from creation to {@link #finish()}
	 */
	public int getDuration() {
		return duration;
	}

	public String getNetworkType() {
		return networkType;
	}
}
