package com.garrotor.advert;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;

import com.garrotor.advert.config.SdkConfig;
import com.garrotor.advert.internal.AdvertUtils;
import com.garrotor.advert.settings.AdSdkRegistry;
import com.garrotor.advert.stub.StandInServer;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerveAdSDKTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** Starts the SDK and runs the main looper until the listener was called, and a little longer; returns the number of calls. */
	private int start() throws InterruptedException {
		final int[] calls = {0};
		VerveAdSDK.initialize(app, "kw", instance -> calls[0]++);
		for (int i = 0; i < 500 && calls[0] == 0; i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		// Waiting 50 ms more and idling again lets a second, unwanted listener call be counted;
		// the tests expect exactly 1.
		Thread.sleep(50);
		shadowOf(getMainLooper()).idle();
		return calls[0];
	}

	private void serve(String config) throws Exception {
		Files.write(new File(folder.getRoot(), "config").toPath(), config.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void initializeFetchesStoresAndAppliesTheServedConfiguration() throws Exception {
		server = StandInServer.start(folder.getRoot());
		try (InputStream in = getClass().getResourceAsStream("/standin/config")) {
			serve(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{server}", server.url()));
		}
		AdSdkRegistry registry = VerveAdSDK.getRegistry(app);
		// The configuration is fetched from the local server, not the default address.
		registry.getClientSettings(app).edit(app).setConfigUrl(server.url() + "/config?noEnc=1").commit();

		assertEquals(1, start());
		assertTrue(VerveAdSDK.isInitialized(app));
		assertTrue(VerveAdSDK.isOn(app));
		assertEquals("kw", registry.createSupportSettings(app).getPartnerKeyword());
		// The first request is the configuration fetch; its query carries the platform, bundle id,
		// keyword and sn.
		Uri request = Uri.parse(server.url() + server.requests().get(0).pathAndQuery);
		assertEquals("/config", request.getPath());
		assertEquals("android", request.getQueryParameter("platform"));
		assertEquals(app.getPackageName(), request.getQueryParameter("bundleID"));
		assertEquals("kw", request.getQueryParameter("partnerKeyword"));
		assertNotNull(request.getQueryParameter("sn"));
		SdkConfig applied = VerveAdSDK.getConfiguration(app);
		assertEquals(6, applied.getLogLevel().getLogLevel());
		assertEquals(server.url() + "/banner", applied.getBaseUrls().getDisplayBaseUrl());
		// The stored result is kept to compare after the later starts fail to bring anything new.
		String stored = registry.createConfigSettings(app).getResultKey();
		assertNotNull(stored);

		// The same configuration again, then an invalid one, then no server: the applied one stays.
		assertEquals(1, start());
		serve("{\"status\": {\"code\": 0, \"message\": \"success\"}, \"configs\": {\"log_config\": \"level\"}}");
		assertEquals(1, start());
		// Three requests: the first start, the repeat and the invalid one. The fourth start runs
		// with no server at all.
		assertEquals(3, server.requests().size());
		server.stop();
		server = null;
		assertEquals(1, start());
		// assertSame checks that the applied object itself is kept, not just an equal one.
		assertSame(applied, VerveAdSDK.getConfiguration(app));
		assertEquals(stored, registry.createConfigSettings(app).getResultKey());
	}

	@Test
	public void partnerKeywordComesFromTheCacheThenTheStoreThenTheHostValue() {
		AdSdkRegistry registry = VerveAdSDK.getRegistry(app);
		// With the cache and the store cleared, only the host resource "verve_sdk_partner_keyword"
		// is left.
		VerveAdSDK.cachePartnerKeyword(null);
		registry.createSupportSettings(app).edit(app).clear();
		assertEquals(AdvertUtils.getStringValue(app, "verve_sdk_partner_keyword"), ServiceUtils.getPartnerKeyword(app));

		registry.createSupportSettings(app).edit(app).setPartnerKeyword("stored").commit();
		assertEquals("stored", ServiceUtils.getPartnerKeyword(app));

		// storePartnerKeyword fills the cache, and the cache wins over a value stored afterwards,
		// so "kept" is read, not "stored".
		ServiceUtils.storePartnerKeyword(app, "kept");
		registry.createSupportSettings(app).edit(app).setPartnerKeyword("stored").commit();
		assertEquals("kept", ServiceUtils.getPartnerKeyword(app));
	}
}
