package com.garrotor.advert.demographics;

/**
 * The user's yearly household income range, in US dollars.
 */
public enum VWIncomeRange {
	/**
	 * Values are stored by constant name, so renaming a constant makes stored values read back as
	 * UNKNOWN.
	 */
	UNDER_25K,
	FROM_25K_TO_50K,
	FROM_50K_TO_75K,
	FROM_75K_TO_100K,
	OVER_100K,
	UNKNOWN;

	/**
	 * @return the value whose {@link #toString()} is the given stored value, {@link #UNKNOWN} when none is
	 */
	public static VWIncomeRange getIncomeRangeForValue(String value) {
		for (VWIncomeRange item : values()) {
			if (item.toString().equals(value)) {
				return item;
			}
		}
		return UNKNOWN;
	}
}
