package com.garrotor.advert.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.garrotor.advert.VerveAdSDK;

import java.util.Locale;

/**
 * The device, app and location facts that every ad request carries.
 */
public abstract class BaseRequest implements Parcelable {

	protected Location currentLocation;
	protected String postalCode;
	protected boolean enabled = true;

	public BaseRequest() {
	}

	/**
	 * Fields are read in the order writeToParcel writes them. Subclasses must read theirs after
	 * this constructor and write theirs after super.writeToParcel.
	 */
	protected BaseRequest(Parcel in) {
		currentLocation = in.readParcelable(Location.class.getClassLoader());
		postalCode = in.readString();
		// The boolean travels as a byte, 1 for true.
		enabled = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(currentLocation, flags);
		dest.writeString(postalCode);
		dest.writeByte((byte) (enabled ? 1 : 0));
	}

	public void setLocation(Location location) {
		currentLocation = location;
	}

	public Location getLocation() {
		return currentLocation;
	}

	protected String getAdLibraryVersion() {
		return VerveAdSDK.sdkVersion();
	}

	/**
	 * No user id is known to the SDK, so none is sent.
	 */
	protected String getUserId() {
		return null;
	}

	protected String getUserIdSignature() {
		return null;
	}

	protected String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	protected String getSite(Context context) {
		return AdvertUtils.getAppName(context);
	}

	protected String getHardwareModel() {
		return Build.MODEL;
	}

	/**
	 * "latitude,longitude".
	 */
	protected String encodeLocation(Location location) {
		// Locale.US keeps a dot as the decimal separator. %f gives six decimals, e.g.
		// "52.520008,13.404954".
		return String.format(Locale.US, "%f,%f", location.getLatitude(), location.getLongitude());
	}

	protected boolean hasAltitude() {
		return currentLocation != null && currentLocation.hasAltitude();
	}

	protected double getAltitude() {
		// Call only after hasAltitude(). With no location set, this throws a NullPointerException.
		return currentLocation.getAltitude();
	}

	protected boolean hasAccuracy() {
		return currentLocation != null && currentLocation.hasAccuracy();
	}

	protected float getAccuracy() {
		// Call only after hasAccuracy(). With no location set, this throws a NullPointerException.
		return currentLocation.getAccuracy();
	}
}
