package com.garrotor.advert.demographics;

/**
 * The user's age range; each range holds the ages from its lowest to its highest, both included.
 */
public enum VWAgeRange {
	UNDER_13(0, 12),
	AGE_13_17(13, 17),
	AGE_18_24(18, 24),
	AGE_25_34(25, 34),
	AGE_35_44(35, 44),
	AGE_45_54(45, 54),
	AGE_55_64(55, 64),
	/**
	 * Integer.MAX_VALUE leaves the top range open, so every age from 65 up matches it.
	 */
	AGE_65_OR_OLDER(65, Integer.MAX_VALUE),
	UNKNOWN(-1, -1);

	private final int lowest;
	private final int highest;

	VWAgeRange(int lowest, int highest) {
		this.lowest = lowest;
		this.highest = highest;
	}

	/**
	 * @return the range that holds the age, {@link #UNKNOWN} for a negative age
	 */
	public static VWAgeRange getAgeRangeForAge(int age) {
		// The ranges don't overlap, so at most one matches. For example, 30 gives AGE_25_34, and
		// -5 matches none and falls through to UNKNOWN.
		for (VWAgeRange range : values()) {
			if (age >= range.lowest && age <= range.highest) {
				return range;
			}
		}
		return UNKNOWN;
	}

	/**
	 * @return the value whose {@link #toString()} is the given stored value, {@link #UNKNOWN} when none is
	 */
	public static VWAgeRange getAgeRangeForValue(String value) {
		for (VWAgeRange item : values()) {
			// Matches the constant name exactly. "age_18_24" or null gives UNKNOWN.
			if (item.toString().equals(value)) {
				return item;
			}
		}
		return UNKNOWN;
	}
}
