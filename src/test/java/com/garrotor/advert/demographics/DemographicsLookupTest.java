package com.garrotor.advert.demographics;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DemographicsLookupTest {

	@Test
	public void lookupsReadTheStoredValuesAndFallBackToUnknown() {
		// Each lookup is fed the string its own constant's toString gives, so the stored form and
		// the parsed form have to stay in step.
		assertEquals(VWAgeRange.UNDER_13, VWAgeRange.getAgeRangeForValue(VWAgeRange.UNDER_13.toString()));
		assertEquals(VWGender.FEMALE, VWGender.getGenderForValue(VWGender.FEMALE.toString()));
		assertEquals(VWIncomeRange.OVER_100K, VWIncomeRange.getIncomeRangeForValue(VWIncomeRange.OVER_100K.toString()));
		assertEquals(VWEducation.SOME_COLLEGE, VWEducation.getEducationForValue(VWEducation.SOME_COLLEGE.toString()));
		assertEquals(VWEthnicity.ASIAN, VWEthnicity.getEthnicityForValue(VWEthnicity.ASIAN.toString()));
		assertEquals(VWMaritalStatus.MARRIED, VWMaritalStatus.getMaritalStatusForValue(VWMaritalStatus.MARRIED.toString()));

		// Null, a value that belongs to another enum and the empty string all fall back to UNKNOWN
		// without throwing.
		assertEquals(VWGender.UNKNOWN, VWGender.getGenderForValue(null));
		assertEquals(VWAgeRange.UNKNOWN, VWAgeRange.getAgeRangeForValue("female"));
		assertEquals(VWMaritalStatus.UNKNOWN, VWMaritalStatus.getMaritalStatusForValue(""));
	}
}
