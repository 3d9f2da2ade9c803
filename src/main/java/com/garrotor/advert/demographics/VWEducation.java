package com.garrotor.advert.demographics;

/**
 * The user's highest education level.
 */
public enum VWEducation {
	HIGH_SCHOOL,
	SOME_COLLEGE,
	BACHELORS_DEGREE,
	GRADUATE_DEGREE,
	UNKNOWN;

	/**
	 * Looks up an education level (named like {@link VWGender#getGenderForValue}).
	 *
	 * @return the value whose {@link #toString()} is the given stored value, {@link #UNKNOWN} when none is
	 */
	public static VWEducation getGenderForValue(String value) {
		for (VWEducation item : values()) {
			if (item.toString().equals(value)) {
				return item;
			}
		}
		return UNKNOWN;
	}
}
