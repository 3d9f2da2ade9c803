package com.garrotor.advert;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garrotor.advert.stub.StandInServer;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: starts the SDK on wifi against the stand-in server, which serves the configuration of
 * src/test/resources/standin/config with its endpoints pointing at the server.
 */
public final class StandInSdk {

	private StandInSdk() {
	}

	/**
	 * Starts a server on the folder and the SDK against it; the replacements (pairs of texts, before "{server}"
	 * becomes the server's url) change the served configuration.
	 */
	public static StandInServer start(File folder, String... replacements) throws Exception {
		StandInServer server = StandInServer.start(folder);
		String config;
		try (InputStream in = StandInSdk.class.getResourceAsStream("/standin/config")) {
			config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Replacements run in pair order, each on the result of the one before. The count must be
		// even, or replacements[i + 1] runs past the end.
		for (int i = 0; i < replacements.length; i += 2) {
			config = config.replace(replacements[i], replacements[i + 1]);
		}
		// "{server}" is replaced after the pairs, so a replacement text may itself contain
		// "{server}".
		config = config.replace("{server}", server.url());
		Files.write(new File(folder, "config").toPath(), config.getBytes(StandardCharsets.UTF_8));
		Application app = RuntimeEnvironment.getApplication();
		// The device is on wifi (Robolectric's default network has no name).
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
		// The SDK fetches its configuration from the written file on the server, with noEnc=1 on
		// the query.
		VerveAdSDK.getRegistry(app).getClientSettings(app).edit(app).setConfigUrl(server.url() + "/config?noEnc=1").commit();
		// A one-element array lets the listener lambda set a flag, since it can only capture
		// effectively final locals.
		final boolean[] started = {false};
		VerveAdSDK.initialize(app, "kw", instance -> started[0] = true);
		idleUntil(() -> started[0]);
		return server;
	}

	/**
	 * Runs the main looper until the condition holds, for five seconds at most.
	 */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of 10 ms give the five-second limit. Each round idles the main looper so
		// callbacks posted from background work run.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		// The final assertion fails the test when time runs out, instead of returning quietly.
		assertTrue(condition.getAsBoolean());
	}
}
