package com.garrotor.advert.mediation;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.garrotor.advert.Category;

/**
 * The extras of a DFP request: the app adds {@link #toBundle()} as the custom event extras of the
 * adapter class, and the adapter reads them back from the bundle.
 */
public class DFPExtras extends VerveExtras implements Parcelable {

	public static final Parcelable.Creator<DFPExtras> CREATOR = new Parcelable.Creator<DFPExtras>() {
		@Override
		public DFPExtras createFromParcel(Parcel in) {
			// Fields are read in the order writeToParcel writes them; changing one side alone
			// mixes up the values.
			DFPExtras extras = new DFPExtras();
			extras.adKeyword = in.readString();
			extras.category = in.readParcelable(Category.class.getClassLoader());
			// readValue keeps a null Boolean null, so an unset flag stays unset after the round
			// trip.
			extras.audioOnStart = (Boolean) in.readValue(null);
			extras.allowVideoAutoPlay = (Boolean) in.readValue(null);
			return extras;
		}

		@Override
		public DFPExtras[] newArray(int size) {
			return new DFPExtras[size];
		}
	};

	/**
	 * @return a bundle holding these extras under {@link #KEY}
	 */
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putParcelable(KEY, this);
		return bundle;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(adKeyword);
		dest.writeParcelable(category, flags);
		dest.writeValue(audioOnStart);
		dest.writeValue(allowVideoAutoPlay);
	}
}
