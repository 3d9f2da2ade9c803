package com.garrotor.advert.demographics;

/**
 * The user's marital status.
 */
public enum VWMaritalStatus {
	SINGLE,
	MARRIED,
	DIVORCED,
	WIDOWED,
	UNKNOWN;

	/**
	 * @return the value whose {@link #toString()} is the given stored value, {@link #UNKNOWN} when none is
	 */
	public static VWMaritalStatus getMaritalStatusForValue(String value) {
		for (VWMaritalStatus item : values()) {
			// Case-sensitive match on the constant name. Null or "single" gives UNKNOWN.
			if (item.toString().equals(value)) {
				return item;
			}
		}
		return UNKNOWN;
	}
}
