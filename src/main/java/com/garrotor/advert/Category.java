package com.garrotor.advert;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Content category of the app's page; the ad request sends the ids of its categories.
 */
public enum Category implements Parcelable {
	/**
	 * The id is what the ad server receives. The parcel carries the name instead, so constants can
	 * be reordered but not renamed.
	 */
	NEWS_AND_INFORMATION(1);

	public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
		@Override
		public Category createFromParcel(Parcel in) {
			// valueOf throws for a name that no constant has, such as one written before a rename.
			return Category.valueOf(in.readString());
		}

		@Override
		public Category[] newArray(int size) {
			return new Category[size];
		}
	};

	private final int id;

	Category(int id) {
		this.id = id;
	}

	/**
	 * @return the category id sent to the ad server
	 */
	public int getId() {
		return id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name());
	}
}
