package com.garrotor.advert;

import android.text.TextUtils;

import androidx.core.util.Pair;

import com.garrotor.advert.demographics.DemographicsInfo;
import com.garrotor.advert.demographics.VWAgeRange;
import com.garrotor.advert.demographics.VWDateComponents;
import com.garrotor.advert.demographics.VWEducation;
import com.garrotor.advert.demographics.VWEthnicity;
import com.garrotor.advert.demographics.VWGender;
import com.garrotor.advert.demographics.VWIncomeRange;
import com.garrotor.advert.demographics.VWMaritalStatus;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The user's demographics, filled in by {@link VWUserDemographicsBuilder}.
 */
public final class VWUserDemographics {

	private final DemographicsInfo info = new DemographicsInfo();

	/**
	 * Sets the age, -1 when unknown, and the age range that holds it.
	 */
	public void setAge(int age) {
		info.setAge(age);
		// A negative age leaves the range that was set before, since none can be derived.
		if (age >= 0) {
			info.setAgeRange(VWAgeRange.getAgeRangeForAge(age));
		}
	}

	public void setAgeRange(VWAgeRange ageRange) {
		info.setAgeRange(ageRange);
	}

	public void setEthnicity(VWEthnicity ethnicity) {
		info.setEthnicity(ethnicity);
	}

	public void setIncomeRange(VWIncomeRange incomeRange) {
		info.setIncomeRange(incomeRange);
	}

	public void setIncome(int income) {
		info.setIncome(income);
	}

	public void setGender(VWGender gender) {
		info.setGender(gender);
	}

	public void setEducation(VWEducation education) {
		info.setEducation(education);
	}

	public void setMaritalStatus(VWMaritalStatus maritalStatus) {
		info.setMaritalStatus(maritalStatus);
	}

	/**
	 * Sets the age, and with it the age range, that the birth date gives today. A null or future
	 * date makes the age unknown.
	 */
	public void setBirthDateComponents(VWDateComponents birthDate) {
		int age = -1;
		if (birthDate != null) {
			Calendar today = Calendar.getInstance();
			// Calendar.MONTH is 0-based; adding 1 compares it with the birth month taken as 1 to
			// 12.
			int month = today.get(Calendar.MONTH) + 1;
			age = today.get(Calendar.YEAR) - birthDate.getYear();
			// The birthday has not come yet this year. E.g. birth month 9, day 15, checked in
			// month 6 of the 24th year after gives 24 - 1 = 23.
			if (month < birthDate.getMonth()
					|| (month == birthDate.getMonth() && today.get(Calendar.DAY_OF_MONTH) < birthDate.getDay())) {
				age--;
			}
		}
		// A future birth date gives a negative age, stored as -1 (unknown).
		setAge(age < 0 ? -1 : age);
	}

	/**
	 * Adds an informational tag; a key set again gets the new value.
	 */
	public void putOther(String key, String value) {
		ArrayList<Pair<String, String>> pairs = info.getKeyValuePairs();
		if (pairs == null) {
			pairs = new ArrayList<>();
			info.setKeyValuePairs(pairs);
		}
		// Only the first pair with the key is removed, then the new pair is appended at the end.
		// TextUtils.equals also matches a null key.
		for (int i = 0; i < pairs.size(); i++) {
			if (TextUtils.equals(pairs.get(i).first, key)) {
				pairs.remove(i);
				break;
			}
		}
		pairs.add(new Pair<>(key, value));
	}

	DemographicsInfo getUserDemographicsInternal() {
		return info;
	}
}
