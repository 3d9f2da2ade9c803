package com.garrotor.advert.demographics;

/**
 * A calendar date given as year, month (1 to 12) and day of the month, such as a birth date.
 */
public final class VWDateComponents {

	private final int year;
	private final int month;
	private final int day;

	/**
	 * Nothing is checked. Month is 1-based, unlike java.util.Calendar, and any int is kept.
	 */
	public VWDateComponents(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}
}
