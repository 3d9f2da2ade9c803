package com.garrotor.advert;

import android.content.Context;

import com.garrotor.advert.internal.AdvertUtils;
import com.garrotor.advert.settings.SplashAdSettings;

/**
 * Shows a full-screen ad when the app starts, at most once per the configuration's settings
 * interval (a day by default), counted from the last splash ad shown.
 */
public final class SplashAdManager {

	private static SplashAdManager instance;

	private String adKeyword;
	private Category category;
	private boolean showSplashImageOnAppStart;

	private SplashAdManager() {
	}

	public static synchronized SplashAdManager instance() {
		if (instance == null) {
			instance = new SplashAdManager();
		}
		return instance;
	}

	public void setAdKeyword(String adKeyword) {
		this.adKeyword = adKeyword;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public void setShowSplashImageOnAppStart(boolean showSplashImageOnAppStart) {
		this.showSplashImageOnAppStart = showSplashImageOnAppStart;
	}

	/**
	 * Requests a full-screen ad and shows it once loaded. Does nothing before the SDK was
	 * initialized, when showing on app start is off, or inside the interval.
	 */
	public void start() {
		final Context context = AdvertUtils.getAppContext();
		// The app context is set by VerveAdSDK.initialize, so it is null before the SDK was
		// started.
		if (context == null || !showSplashImageOnAppStart) {
			return;
		}
		final SplashAdSettings settings = VerveAdSDK.getRegistry(context).createSplashAdSettings(context);
		long interval = VerveAdSDK.getConfiguration(context).getSettingsIntervalConfig().getInterval();
		// E.g. with the default interval of one day (86,400,000 ms), a splash shown 20 hours ago
		// blocks; after 25 hours a new ad is requested.
		if (System.currentTimeMillis() - settings.getLastSplashAdTime() < interval) {
			return;
		}
		final InterstitialAd splashAd = new InterstitialAd(context);
		splashAd.setAdKeyword(adKeyword);
		splashAd.setInterstitialAdListener(new InterstitialAdListener() {
			@Override
			public void onAdReady() {
				// The time is stored only once an ad is ready, so a failed or empty request does
				// not use up the interval.
				settings.edit(context).setLastSplashAdTime(System.currentTimeMillis()).commit();
				splashAd.display();
			}

			@Override
			public void onAdFailed(AdError error) {
				Logger.e("The splash ad could not be loaded: " + error.getCause());
			}

			@Override
			public void onNoAdReturned() {
			}

			@Override
			public void onAdClosed() {
			}
		});
		AdRequest request = new AdRequest();
		// Without a category the request is sent with none.
		if (category != null) {
			request.setCategory(category);
		}
		splashAd.requestAd(request);
	}
}
