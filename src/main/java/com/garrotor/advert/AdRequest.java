package com.garrotor.advert;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;

/**
 * A request for a display ad (banner or interstitial). The ad view or interstitial that sends it
 * sets the ad unit and the size; the app may set the category and the position.
 */
public class AdRequest extends VerveRequest {

	/**
	 * Lower-case keys that a display request sets itself.
	 */
	public static final Collection<String> RESERVED_PARAMS = Arrays.asList("size", "pos");

	public static final Parcelable.Creator<AdRequest> CREATOR = new Parcelable.Creator<AdRequest>() {
		@Override
		public AdRequest createFromParcel(Parcel in) {
			return new AdRequest(in);
		}

		@Override
		public AdRequest[] newArray(int size) {
			return new AdRequest[size];
		}
	};

	private AdPosition position;
	private String adUnit;
	private String size;

	public AdRequest() {
	}

	protected AdRequest(Parcel in) {
		super(in);
		String positionName = in.readString();
		// Position travels by name, and a null written as null reads back as null.
		position = positionName == null ? null : AdPosition.valueOf(positionName);
		adUnit = in.readString();
		size = in.readString();
	}

	/**
	 * Where the ad is placed on the page.
	 */
	public void setPosition(AdPosition position) {
		this.position = position;
	}

	void setAdUnit(String adUnit) {
		this.adUnit = adUnit;
	}

	void setSize(int width, int height) {
		// Example: width 320 and height 50 give "320x50".
		size = width + "x" + height;
	}

	@Override
	protected void appendTypeParams(Uri.Builder uri) {
		if (adUnit != null) {
			// Each parameter is added only when set, so an unset field leaves its key out.
			appendAdUnit(uri, adUnit);
		}
		if (size != null) {
			uri.appendQueryParameter("size", size);
		}
		if (position != null) {
			uri.appendQueryParameter("pos", position.name().toLowerCase(Locale.US));
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in the order the Parcel constructor reads them after super. Change
		// both sides together.
		super.writeToParcel(dest, flags);
		dest.writeString(position == null ? null : position.name());
		dest.writeString(adUnit);
		dest.writeString(size);
	}
}
