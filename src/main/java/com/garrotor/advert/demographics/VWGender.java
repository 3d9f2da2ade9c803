package com.garrotor.advert.demographics;

/**
 * The user's gender.
 */
public enum VWGender {
	MALE,
	FEMALE,
	OTHER,
	UNKNOWN;

	/**
	 * @return the value whose {@link #toString()} is the given stored value, {@link #UNKNOWN} when none is
	 */
	public static VWGender getGenderForValue(String value) {
		for (VWGender item : values()) {
			// Case-sensitive match on the constant name. Null or "male" gives UNKNOWN.
			if (item.toString().equals(value)) {
				return item;
			}
		}
		return UNKNOWN;
	}
}
