package com.garrotor.advert.demographics;

import androidx.core.util.Pair;

import java.util.ArrayList;

/**
 * The user's demographics as the SDK stores them and sends them with ad requests. Age and income
 * are -1 when not known, the enums {@code UNKNOWN}.
 */
public class DemographicsInfo {

	/**
	 * -1 marks an unknown age. setAge checks nothing and never updates ageRange, so the two can
	 * disagree.
	 */
	private int age = -1;
	private int income = -1;
	private VWAgeRange ageRange = VWAgeRange.UNKNOWN;
	private VWIncomeRange incomeRange = VWIncomeRange.UNKNOWN;
	private VWGender gender = VWGender.UNKNOWN;
	private VWEducation education = VWEducation.UNKNOWN;
	private VWEthnicity ethnicity = VWEthnicity.UNKNOWN;
	private VWMaritalStatus maritalStatus = VWMaritalStatus.UNKNOWN;
	/**
	 * Stays null until setKeyValuePairs is called. The setter keeps the caller's list itself, so
	 * later changes to that list show up here.
	 */
	private ArrayList<Pair<String, String>> keyValuePairs;

	/**
	 * Demographics of a user under 13 are not to be sent.
	 *
	 * @return {@code false} when the age range is {@link VWAgeRange#UNDER_13}
	 */
	public boolean isValid() {
		// Only UNDER_13 fails. An age of 10 set through setAge alone leaves the range UNKNOWN, so
		// it still counts as valid.
		return ageRange != VWAgeRange.UNDER_13;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getIncome() {
		return income;
	}

	public void setIncome(int income) {
		this.income = income;
	}

	public VWAgeRange getAgeRange() {
		return ageRange;
	}

	public void setAgeRange(VWAgeRange ageRange) {
		this.ageRange = ageRange;
	}

	public VWIncomeRange getIncomeRange() {
		return incomeRange;
	}

	public void setIncomeRange(VWIncomeRange incomeRange) {
		this.incomeRange = incomeRange;
	}

	public VWGender getGender() {
		return gender;
	}

	public void setGender(VWGender gender) {
		this.gender = gender;
	}

	public VWEducation getEducation() {
		return education;
	}

	public void setEducation(VWEducation education) {
		this.education = education;
	}

	public VWEthnicity getEthnicity() {
		return ethnicity;
	}

	public void setEthnicity(VWEthnicity ethnicity) {
		this.ethnicity = ethnicity;
	}

	public VWMaritalStatus getMaritalStatus() {
		return maritalStatus;
	}

	public void setMaritalStatus(VWMaritalStatus maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	/**
	 * @return the other informational tags, or null when none were set
	 */
	public ArrayList<Pair<String, String>> getKeyValuePairs() {
		return keyValuePairs;
	}

	public void setKeyValuePairs(ArrayList<Pair<String, String>> keyValuePairs) {
		this.keyValuePairs = keyValuePairs;
	}
}
