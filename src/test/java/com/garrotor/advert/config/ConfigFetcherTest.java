package com.garrotor.advert.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garrotor.advert.ResponseCallback;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigFetcherTest {

	private static ConfigResult parse(String payload) throws Exception {
		return new ConfigFetcher().parseStream(new ByteArrayInputStream(payload.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void onlyAValidResponseWithCodeZeroGivesAConfiguration() throws Exception {
		// "warning" reads as log level 5, and player settings exist even when the payload gives
		// none.
		ConfigResult valid = parse("{\"status\": {\"code\": 0, \"message\": \"success\"}, \"configs\": {\"log_config\": {\"level\": \"warning\"}}}");
		assertFalse(valid.hasErrorMessage());
		assertEquals(5, valid.getConfig().getLogLevel().getLogLevel());
		assertNotNull(valid.getConfig().getPlayerSettings());

		// The server declines: no configuration, but no validation error either.
		ConfigResult declined = parse("{\"status\": {\"code\": 3, \"message\": \"denied\"}}");
		assertFalse(declined.hasErrorMessage());
		assertNull(declined.getConfig());
		// The server's status code is kept even when no configuration comes with it.
		assertEquals(3, declined.getStatusCode());

		// In order: log_config is not an object; configs are missing; the status has no message
		// and configs are empty; the text is not JSON.
		String[] invalid = {
			"{\"status\": {\"code\": 0, \"message\": \"success\"}, \"configs\": {\"log_config\": \"level\"}}",
			"{\"status\": {\"code\": 0, \"message\": \"success\"}}",
			"{\"status\": {\"code\": 0}, \"configs\": {}}",
			"not json"};
		for (String payload : invalid) {
			ConfigResult result = parse(payload);
			assertTrue(payload, result.hasErrorMessage());
			assertNull(payload, result.getConfig());
		}
	}

	@Test
	public void settingsAreReadInTheirUnitsAndListsSkipNonStrings() throws Exception {
		SdkConfig config = parse("{\"status\": {\"code\": 0, \"message\": \"success\"}, \"configs\": {"
				+ "\"video_player_config\": {\"hide_controls_after\": \"3\", \"timeout\": \"s\"},"
				+ "\"vast_request_config\": {\"supported_durations\": [45, \"60\"]}}}").getConfig();
		// Unitless player times are seconds; a unit without a number keeps the default.
		assertEquals(3000, config.getPlayerSettings().getHideControlsAfter());
		assertEquals(5000, config.getPlayerSettings().getTimeout());
		// The number 45 is skipped; only the string "60" becomes an entry.
		assertEquals(Collections.singletonList(60), config.getDurationSettings().getSupportedDurations());
	}

	@Test
	public void aStalledResponseEndsTheFetchAsAFailure() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread stall = new Thread(() -> {
				try (Socket socket = server.accept()) {
					OutputStream out = socket.getOutputStream();
					// It announces 100 bytes, sends one, then holds the connection for 25 s, so
					// only the fetcher's own timeout can end the read.
					out.write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{".getBytes(StandardCharsets.UTF_8));
					out.flush();
					Thread.sleep(25000);
				} catch (Exception ignored) {
				}
			});
			stall.start();
			ConfigSource page = new ConfigSource();
			page.configUrl = "http://127.0.0.1:" + server.getLocalPort() + "/config?noEnc=1";
			final ConfigResult[] failed = {null};
			new ConfigFetcher().fetchConfigFor(RuntimeEnvironment.getApplication(), null, null, 0, page,
					new ResponseCallback.Listener<ConfigResult, ConfigResult>() {
						public void onFailure(ConfigResult result) {
							failed[0] = result;
						}

						public void onResult(ConfigResult result) {
						}
					});
			// The wait is at most 20 s, shorter than the 25 s stall. The failure must therefore
			// come from the fetcher, not from the socket closing.
			for (int i = 0; i < 2000 && failed[0] == null; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertNotNull(failed[0]);
			assertTrue(failed[0].hasErrorMessage());
			// Interrupting ends the sleep, so the thread closes its socket before the server
			// socket closes.
			stall.interrupt();
		}
	}
}
