package com.garrotor.advert.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void valuesRoundTripEncryptedAndOnlyInTheirOwnStore() {
		// The setters chain, and nothing is stored until commit.
		new ConfigSettings(app).edit(app).setResultKey("payload").setLastConfigCall(42L).commit();

		// The raw preference is read under the store's own file and key, to show the value is not
		// kept as plain text.
		String raw = app.getSharedPreferences("ConfigurationRequest.Settings", Context.MODE_PRIVATE)
			.getString("ConfigurationRequest.Settings.ResultKey", null);
		assertNotNull(raw);
		assertFalse(raw.contains("payload"));
		ConfigSettings reopened = new ConfigSettings(app);
		assertEquals("payload", reopened.getResultKey());
		assertEquals(42L, reopened.getLastConfigCall());

		// The same ciphertext under a key of another store does not read back there.
		app.getSharedPreferences("VerveSupportSettings.SupportSettings", Context.MODE_PRIVATE).edit()
			.putString("verve_sdk_partner_keyword", raw).commit();
		// The same stored bytes copied under the support store's key read back as null, so the
		// stores do not share one key.
		assertNull(new SupportSettings(app).getPartnerKeyword());
	}

	@Test
	public void clearRemovesAllDataAndOpeningThePayloadStoreWipesTheLegacyStores() {
		ConfigSettings settings = new ConfigSettings(app);
		settings.edit(app).setResultKey("payload").commit();
		// clear takes effect without a commit call.
		settings.edit(app).clear();
		assertFalse(settings.hasResultKey());

		SharedPreferences legacy = app.getSharedPreferences("payload_battery_settings", Context.MODE_PRIVATE);
		legacy.edit().putString("level", "50").commit();
		// Opening the payload store empties the legacy battery preferences.
		new PayloadManagerSettings(app);
		assertTrue(legacy.getAll().isEmpty());
	}
}
