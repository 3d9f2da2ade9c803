package com.garrotor.advert.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigFetcherTest {

	private static AdRequest2 parse(String payload) throws Exception {
		return new ConfigFetcher().parseStream(new ByteArrayInputStream(payload.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void onlyAValidResponseWithCodeZeroGivesAConfiguration() throws Exception {
		AdRequest2 valid = parse("{\"status\": {\"code\": 0, \"message\": \"success\"}, \"configs\": {\"log_config\": {\"level\": \"warning\"}}}");
		assertFalse(valid.hasPlacementId());
		assertEquals(5, valid.getConfig().getLogLevel().getLogLevel());
		assertNotNull(valid.getConfig().getPlayerSettings());

		// The server declines: no configuration, but no validation error either.
		AdRequest2 declined = parse("{\"status\": {\"code\": 3, \"message\": \"denied\"}}");
		assertFalse(declined.hasPlacementId());
		assertNull(declined.getConfig());
		assertEquals(3, declined.getHeight());

		String[] invalid = {
			"{\"status\": {\"code\": 0, \"message\": \"success\"}, \"configs\": {\"log_config\": \"level\"}}",
			"{\"status\": {\"code\": 0, \"message\": \"success\"}}",
			"{\"status\": {\"code\": 0}, \"configs\": {}}",
			"not json"};
		for (String payload : invalid) {
			AdRequest2 result = parse(payload);
			assertTrue(payload, result.hasPlacementId());
			assertNull(payload, result.getConfig());
		}
	}
}
