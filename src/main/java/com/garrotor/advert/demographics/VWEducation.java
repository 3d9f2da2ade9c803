package com.garrotor.advert.demographics;

/**
 * The user's highest education level.
 */
public enum VWEducation {
	/**
	 * Values are stored by constant name, so renaming a constant makes stored values read back as
	 * UNKNOWN.
	 */
	HIGH_SCHOOL,
	SOME_COLLEGE,
	BACHELORS_DEGREE,
	GRADUATE_DEGREE,
	UNKNOWN;

	/**
	 * @return the value whose {@link #toString()} is the given stored value, {@link #UNKNOWN} when none is
	 */
	public static VWEducation getEducationForValue(String value) {
		for (VWEducation item : values()) {
			if (item.toString().equals(value)) {
				return item;
			}
		}
		return UNKNOWN;
	}
}
