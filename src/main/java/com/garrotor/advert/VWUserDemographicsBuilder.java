package com.garrotor.advert;

import android.content.Context;
import android.content.res.Resources;

import com.garrotor.advert.demographics.VWAgeRange;
import com.garrotor.advert.demographics.VWDateComponents;
import com.garrotor.advert.demographics.VWEducation;
import com.garrotor.advert.demographics.VWEthnicity;
import com.garrotor.advert.demographics.VWGender;
import com.garrotor.advert.demographics.VWIncomeRange;
import com.garrotor.advert.demographics.VWMaritalStatus;

/**
 * This class is used to collect background demographics information from a mobile application that
 * the AdSDK needs to be aware of. This can include such information as age, sex, etc.
 */
public final class VWUserDemographicsBuilder {

	private Resources resources;

	private VWUserDemographics demographics = new VWUserDemographics();

	/**
	 * Creates an instance of the {@link VWUserDemographicsBuilder}.
	 *
	 * @return demographics builder instance
	 */
	@SuppressWarnings("unused")
	public static VWUserDemographicsBuilder create(Context context) {
		return new VWUserDemographicsBuilder(context);
	}

	public VWUserDemographicsBuilder(Context context) {
		resources = context.getResources();
	}

	/**
	 * Remove any previously set demographic information.
	 */
	@SuppressWarnings("unused")
	public void clear() {
		// A fresh object replaces the old one, so a VWUserDemographics returned earlier by build
		// keeps its values.
		demographics = new VWUserDemographics();
	}

	/**
	 * Builds the class instance with demographic information.
	 *
	 * @return instance of {@link VWUserDemographics} with demographic information
	 */
	public VWUserDemographics build() {
		// The live object is returned, not a copy; later setter calls on this builder still change
		// it.
		return demographics;
	}

	/**
	 * Sets the user's age.
	 *
	 * @param age customer age
	 * @return this builder instance with age set
	 */
	@SuppressWarnings("unused")
	public VWUserDemographicsBuilder age(int age) {
		// Zero or negative ages are stored as -1 and an error is logged instead of throwing.
		if (age > 0) {
			demographics.setAge(age);
			// The check reads only the age range, so it depends on setAge deriving a range.
			validateAge();
		} else {
			demographics.setAge(-1);
			Logger.e(resources.getString(R.string.error_demographics_invalidAge, age));
		}
		return this;
	}

	/**
	 * Sets the user's age range.
	 *
	 * @param ageRange age range enum
	 * @return this builder instance with age range set
	 */
	@SuppressWarnings("unused")
	public VWUserDemographicsBuilder ageRange(VWAgeRange ageRange) {
		demographics.setAgeRange(ageRange);
		validateAge();
		return this;
	}

	/**
	 * Sets the user's ethnicity (race).
	 *
	 * @param ethnicity ethnicity (race) enum
	 * @return this builder instance with ethnicity (race) set
	 */
	@SuppressWarnings("unused")
	public VWUserDemographicsBuilder ethnicity(VWEthnicity ethnicity) {
		demographics.setEthnicity(ethnicity);
		return this;
	}

	/**
	 * Sets the user's income range.
	 *
	 * @param incomeRange income range enum
	 * @return this builder instance with income range set
	 */
	@SuppressWarnings("unused")
	public VWUserDemographicsBuilder incomeRange(VWIncomeRange incomeRange) {
		demographics.setIncomeRange(incomeRange);
		return this;
	}

	/**
	 * Sets the user's income.
	 *
	 * @param income customer's annual income
	 * @return this builder instance with income set
	 */
	public VWUserDemographicsBuilder income(int income) {
		// This first store is always overwritten by the branch below; for example, -5 ends up as
		// -1.
		demographics.setIncome(income);

		// Zero or negative income is stored as -1 and an error is logged.
		if (income > 0) {
			demographics.setIncome(income);
		} else {
			demographics.setIncome(-1);
			Logger.e(resources.getString(R.string.error_demographics_invalidIncome, income));
		}

		return this;
	}

	/**
	 * Sets the user's gender.
	 *
	 * @param gender gender enum
	 * @return this builder instance with gender set
	 */
	@SuppressWarnings("unused")
	public VWUserDemographicsBuilder gender(VWGender gender) {
		demographics.setGender(gender);
		return this;
	}

	/**
	 * Sets the user's education.
	 *
	 * @param education education enum
	 * @return this builder instance with education set
	 */
	@SuppressWarnings("unused")
	public VWUserDemographicsBuilder education(VWEducation education) {
		demographics.setEducation(education);
		return this;
	}

	/**
	 * Sets the user's marital status.
	 *
	 * @param maritalStatus marital status enum
	 * @return this builder instance with marital status set
	 */
	@SuppressWarnings("unused")
	public VWUserDemographicsBuilder maritalStatus(VWMaritalStatus maritalStatus) {
		demographics.setMaritalStatus(maritalStatus);
		return this;
	}

	/**
	 * Sets the user's birth date.
	 *
	 * @param birthDate object with customer's birth date set
	 * @return this builder instance with birth date set
	 */
	@SuppressWarnings("unused")
	public VWUserDemographicsBuilder birthDateComponents(VWDateComponents birthDate) {
		demographics.setBirthDateComponents(birthDate);
		validateAge();
		return this;
	}

	/**
	 * Adds other informational tags.
	 *
	 * @param key   tag key
	 * @param value tag value
	 * @return this builder instance with other informational tags set
	 */
	@SuppressWarnings("unused")
	public VWUserDemographicsBuilder other(String key, String value) {
		// Duplicate keys are handled by putOther.
		demographics.putOther(key, value);
		return this;
	}

	private void validateAge() {
		// This only logs a message and never rejects or clears the data.
		if (!isAdult()) {
			Logger.e(resources.getString(R.string.error_demographics_ageUnder13));
		}
	}

	private boolean isAdult() {
		VWAgeRange ageRange = demographics.getUserDemographicsInternal().getAgeRange();

		// An unset (null) range counts as adult; only UNDER_13 triggers the error.
		return ageRange != VWAgeRange.UNDER_13;
	}
}
