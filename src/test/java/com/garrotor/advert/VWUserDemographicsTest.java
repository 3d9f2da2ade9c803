package com.garrotor.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garrotor.advert.demographics.DemographicsInfo;
import com.garrotor.advert.demographics.VWAgeRange;
import com.garrotor.advert.demographics.VWDateComponents;

import java.util.Calendar;

import org.junit.Test;

public class VWUserDemographicsTest {

	@Test
	public void ageAndBirthDateSetTheAgeRangeAndUnder13IsNotValid() {
		VWUserDemographics demographics = new VWUserDemographics();
		// The info is read again after each setter, so this one object reflects every later
		// change.
		DemographicsInfo info = demographics.getUserDemographicsInternal();

		demographics.setAge(34);
		assertEquals(VWAgeRange.AGE_25_34, info.getAgeRange());
		assertTrue(info.isValid());

		// Born 35 years ago tomorrow: still 34.
		Calendar birth = Calendar.getInstance();
		birth.add(Calendar.DAY_OF_MONTH, 1);
		birth.add(Calendar.YEAR, -35);
		// VWDateComponents takes a 1-based month; Calendar's month is 0-based, hence the + 1.
		demographics.setBirthDateComponents(new VWDateComponents(birth.get(Calendar.YEAR),
				birth.get(Calendar.MONTH) + 1, birth.get(Calendar.DAY_OF_MONTH)));
		assertEquals(34, info.getAge());

		// 12 is below 13, so the range is UNDER_13 and the info is not valid.
		demographics.setAge(12);
		assertEquals(VWAgeRange.UNDER_13, info.getAgeRange());
		assertFalse(info.isValid());

		// An unknown age keeps the range it had.
		demographics.setAge(-1);
		assertEquals(VWAgeRange.UNDER_13, info.getAgeRange());
	}
}
