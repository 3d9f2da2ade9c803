package com.garrotor.advert.demographics;

/**
 * The user's ethnicity (race).
 */
public enum VWEthnicity {
	ASIAN,
	BLACK,
	HISPANIC,
	WHITE,
	OTHER,
	UNKNOWN;

	/**
	 * @return the value whose {@link #toString()} is the given stored value, {@link #UNKNOWN} when none is
	 */
	public static VWEthnicity getEthnicityForValue(String value) {
		for (VWEthnicity item : values()) {
			// Case-sensitive match on the constant name. Null or "asian" gives UNKNOWN.
			if (item.toString().equals(value)) {
				return item;
			}
		}
		return UNKNOWN;
	}
}
