/*
 * Builds and loads banner and full-page ads by walking a fixed waterfall of sources: sold DFP
 * unit, Verve keyword, remnant DFP unit, then Facebook placement ID. The banner entry point reads
 * JSON config into an AdDataHolder, and startBannerAdWaterfall starts at the first configured
 * source. From there the DFP and Verve loaders start the next source from their failure callbacks
 * or caught exceptions, and a successful load hands the view to AdLoadingListener.onAdReady.
 * Interstitials follow a similar chain but park the loaded ad in the shared static slot
 * interstitialAds[0]. showFullPageAdIfRequired shows and clears that slot once a stored story-view
 * count reaches the configured frequency, and only then can startInterstitialAdWaterfall load
 * another. Ad sizes depend on phone, 7-inch tablet or larger device, and on whether a StoryView is
 * in landscape.
 */
package com.calvabex.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.garrotor.advert.Ad;
import com.garrotor.advert.AdClickedListener;
import com.garrotor.advert.AdError;
import com.garrotor.advert.AdPosition;
import com.garrotor.advert.AdRequest;
import com.garrotor.advert.AdResponse;
import com.garrotor.advert.AdView;
import com.garrotor.advert.Category;
import com.garrotor.advert.InterstitialAd;
import com.garrotor.advert.InterstitialAdListener;
import com.garrotor.advert.mediation.DFPExtras;
import com.garrotor.advert.mediation.VWDFPCustomEventBanner_Android;
import com.calvabex.activity.StoryView;
import com.calvabex.analytics.Analytics;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.mflib_common.R;
import com.calvabex.presenter.AdLoadingListener;
import com.calvabex.presenter.onAdContainerReadyListener;
import com.calvabex.utils.ConfigPrefs;
import com.calvabex.utils.LocationHelper;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.Utils;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The work is done in static methods; the instance onAdReady at the end of the class has an empty
 * body.
 */
public class AdUtils implements AdLoadingListener {

	public static final int MAX_ADS = 5;
	
	/**
	 * Static list that the banner listener in initBannerAdWaterFall appends each supported ready
	 * view to; the same callback empties it again before returning.
	 */
	public static Vector<View> objects = new Vector<View>();
	private View[] adView;

	private static int NO_ARTICLE_AD = 0;
	private static int ARTICLE_AD_ON_PHONE = 2;
	private static int ARTICLE_AD_ON_TABLET = 3;
	private static int ARTICLE_AD_ON_PHONE_TABLET = 1;

	/**
	 * Uses the section's banner JSON, or the app-wide banner JSON from ConfigPrefs when section is
	 * null. A JSONException from unparsable config is printed and no ad is requested.
	 */
	public static void initBannerAdWaterFall(final Context context, SectionHandler.NewsSection section, final onAdContainerReadyListener onAdContainerReadyListener, final boolean articleAd) {
		try {
			String bannerAdJson = null;
			if (section != null) {
				bannerAdJson = section.mBannerAdJson;
			} else {
				ConfigPrefs.AppPrefs appPrefs = new ConfigPrefs.AppPrefs(context);
				bannerAdJson = appPrefs.getBannerAds();
			}

			JSONObject bannerAdJsonObject = new JSONObject(bannerAdJson);

			// optString returns an empty string for a missing key, so an absent source reaches the
			// waterfall as empty and is treated as not configured.
			String dfpAdUnit1 = bannerAdJsonObject.optString("dfp_code_sold");
			String vervePartnerKeyword = bannerAdJsonObject.optString("verve_partner_keyword");
			String dfpAdUnit2 = bannerAdJsonObject.optString("dfp_code_remnant");

			String placementID = bannerAdJsonObject.optString("fb_android_section_inline_pid");
			String isLarge = bannerAdJsonObject.optString("section_inline_large_size");

			// Constructor order matters: sold DFP unit, keyword, remnant DFP unit, placement ID,
			// large flag.
			AdDataHolder adDataHolder = new AdDataHolder(dfpAdUnit1, vervePartnerKeyword, dfpAdUnit2, placementID, isLarge);

			final AdLoadingListener listener = new AdLoadingListener() {
				@Override
				public void onAdReady(View adContainer, AdDataHolder adDataHolder) {
					// Only views of the three banner types the loaders create are forwarded to the
					// caller's listener; any other view is dropped.
					if (adContainer instanceof PublisherAdView || adContainer instanceof AdView
							|| adContainer instanceof com.facebook.ads.AdView) {
						objects.add(adContainer);
						onAdContainerReadyListener.onAdContainerReady(adContainer);
					}
					objects.removeAllElements();
				}
			};

			AdUtils.startBannerAdWaterfall(context, adDataHolder, listener, articleAd);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Chooses only the starting source, the first non-empty one in waterfall order; moving on
	 * after a failure is done inside the loaders' callbacks. attachListener is passed as true so
	 * those callbacks exist.
	 */
	public static void startBannerAdWaterfall(final Context context, final AdDataHolder adDataHolder, final AdLoadingListener adLoadingListener, final Boolean articleAd) {
		try {
			if (!TextUtils.isEmpty(adDataHolder.getDFP1DAdUnit())) {
				loadDFP(context, adDataHolder, true, adLoadingListener, true, articleAd);
			} else if (!TextUtils.isEmpty(adDataHolder.getVervePartnerKeyword())) {
				loadVerveAd(context, adDataHolder, adLoadingListener, true, articleAd);
			} else if (!TextUtils.isEmpty(adDataHolder.getDFP2DAdUnit())) {
				loadDFP(context, adDataHolder, false, adLoadingListener, true, articleAd);
			} else {
				loadFBAd(context, adDataHolder, adLoadingListener, true, articleAd);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads a DFP banner; on failure falls through to the next ad source.
	 */
	public static PublisherAdView loadDFP(final Context context, final AdDataHolder adDataHolder, final boolean isDFP1, final AdLoadingListener adLoadingListener, boolean attachListener, final Boolean articleAd) {
		// Created before the try so a view is returned even when setup throws and the fallback
		// chain has moved on.
		final PublisherAdView adView = new PublisherAdView(context);

		try {

			// Landscape only matters on tablets, and only together with a StoryView context.
			boolean isLandScape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

			adView.setAdUnitId(isDFP1 ? adDataHolder.getDFP1DAdUnit() : adDataHolder.getDFP2DAdUnit());

			// Phone articles get 320x50. Phone sections read the large flag: "1" gives 300x250,
			// "0" gives 320x50, and empty or any other number falls back to the banner_ad_width
			// and banner_ad_height resources.
			if (MFApp.isPhone()) {
				if (articleAd) {//phone article
					adView.setAdSizes(new AdSize(320,50));
				} else {//phone section
					int width, height;
					// A non-numeric flag such as "yes" makes Integer.parseInt throw
					// NumberFormatException, which lands in the catch below and starts the next
					// source.
					if (!TextUtils.isEmpty(adDataHolder.getLarge()) && Integer.parseInt(adDataHolder.getLarge()) == 1) {
						height = 250;
						width = 300;
					} else if (!TextUtils.isEmpty(adDataHolder.getLarge()) && Integer.parseInt(adDataHolder.getLarge()) == 0) {
						height = 50;
						width = 320;
					} else {
						width = context.getResources().getInteger(R.integer.banner_ad_width);
						height = context.getResources().getInteger(R.integer.banner_ad_height);
					}

					// When both resource values are 0, the view offers six sizes and the served ad
					// picks one of them; otherwise one fixed size is requested.
					if (height == 0 && width == 0) {
						adView.setAdSizes(new AdSize(320, 40), new AdSize(320, 50), new AdSize(320, 100), new AdSize(330, 250), new AdSize(336, 280), new AdSize(300, 250));
					} else {
						adView.setAdSizes(new AdSize(width, height));
					}

				}
			} else if (MFApp.is7InchTab()) {
				if (!(context instanceof StoryView) || !isLandScape) {
					DisplayMetrics metrics = context.getResources().getDisplayMetrics();
					Utils.log("Density: " + metrics.density + " - ht: " + metrics.heightPixels
							+ " wd: " + metrics.widthPixels);

					if (((600f * metrics.density) > metrics.widthPixels)) {
						Utils.log("Using phone banner ad. 900x90 doesn't fit here");
						adView.setAdSizes(new AdSize(468, 60));
					} else {
						adView.setAdSizes(new AdSize(468, 60));
					}
				} else {
					adView.setAdSizes(new AdSize(320,50));
				}
			} else {
				// Larger tablets get 728x90, with the same 320x50 exception for a landscape
				// StoryView.
				if ((context instanceof StoryView) && isLandScape) {
					adView.setAdSizes(new AdSize(320,50));
				} else {
					adView.setAdSizes(new AdSize(728, 90));
				}
			}

			// These AdMob network extras are sent only on the else branch below, not when the
			// mediation extras are used.
			Bundle extras = new Bundle();
			extras.putString("app", "true");
			extras.putString("pos", "1");

			ConfigPrefs.UserPrefs prefs = new ConfigPrefs.UserPrefs(context);
			// "sub" is true when the user is logged in or subscribed to free content.
			extras.putBoolean("sub", prefs.isLoggedIn() || prefs.isSubscribedToFreeContent());
			PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
			// The mediation adapter is used only when the resource flag is on, this is the sold
			// unit and a keyword exists; the keyword then travels as custom event extras instead
			// of as a separate request.
			if (context.getResources().getBoolean(R.bool.useVerveMediationAdapter) && isDFP1 && !TextUtils.isEmpty(adDataHolder.getVervePartnerKeyword())) {
				DFPExtras dfpExtras = new DFPExtras();
				dfpExtras.setAdKeyword(adDataHolder.getVervePartnerKeyword());
				dfpExtras.setCategory(Category.NEWS_AND_INFORMATION);

				builder.addCustomEventExtrasBundle(VWDFPCustomEventBanner_Android.class, dfpExtras.toBundle());
			} else {
				builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
			}

			// The current fix is preferred, the last known location is the fallback, and the
			// request carries no location when both are null.
			Location loc = LocationHelper.getLocation();
			if (loc == null) {
				loc = LocationHelper.getLastKnownLocation(context);
			}
			if (loc != null) {
				builder.setLocation(loc);
			}

			PublisherAdRequest adRequest = builder.build();

			adView.loadAd(adRequest);

			// The built request is kept as the view's tag so holders of the view can read back
			// what was requested.
			adView.setTag(adRequest);
			// Without the listener the caller gets a bare view: no fallback, no onAdReady and no
			// tap analytics.
			if (attachListener) {
				adView.setAdListener(new AdListener() {
					@Override
					public void onAdFailedToLoad(int errorCode) {
						if (isDFP1) {
							Log.w(TAG + "Google ad", "Google ad 1 failed.");
							if (!TextUtils.isEmpty(adDataHolder.getVervePartnerKeyword())) {
								loadVerveAd(context, adDataHolder, adLoadingListener, true, articleAd);
							} else if (!TextUtils.isEmpty(adDataHolder.getDFP2DAdUnit())) {
								loadDFP(context, adDataHolder, false, adLoadingListener, true, articleAd);
							} else if (!TextUtils.isEmpty(adDataHolder.getPlacementID())) {
								loadFBAd(context, adDataHolder, adLoadingListener, true, articleAd);
							}
						} else {
							Log.w(TAG + "Google ad", "Google ad 2 failed.");
							if (!TextUtils.isEmpty(adDataHolder.getPlacementID())) {
								loadFBAd(context, adDataHolder, adLoadingListener, true, articleAd);
							}
						}
					}

					@Override
					public void onAdLoaded() {
						if (isDFP1) {
							Log.w(TAG + "Google ad", "Google ad 1 loaded.");
						} else {
							Log.w(TAG + "Google ad", "Google ad 2 loaded.");
						}

						if (adLoadingListener != null) {
							adLoadingListener.onAdReady(adView, adDataHolder);
						}
					}

					@Override
					public void onAdOpened() {
						Analytics.logEvent("Advertisement Tapped", "Selection", "Banner");

						FBAnalytics.logEvent(new FBAnalytics.EventBuilder("AdTapped")
								.add(FBAnalytics.Param.AD_TYPE, "Banner")
								.add(FBAnalytics.Param.AD_PROVIDER, "DFP").build());
						super.onAdOpened();
					}
				});
			}
		} catch (Exception e) {
			// Repeats the failure-callback chain so a synchronous error, such as a bad large flag,
			// walks the same waterfall.
			e.printStackTrace();
			if (isDFP1) {
				Log.w(TAG + "Google ad", "Google ad 1 failed.");
				if (!TextUtils.isEmpty(adDataHolder.getVervePartnerKeyword())) {
					loadVerveAd(context, adDataHolder, adLoadingListener, true, articleAd);
				} else if (!TextUtils.isEmpty(adDataHolder.getDFP2DAdUnit())) {
					loadDFP(context, adDataHolder, false, adLoadingListener, true, articleAd);
				} else if (!TextUtils.isEmpty(adDataHolder.getPlacementID())) {
					loadFBAd(context, adDataHolder, adLoadingListener, true, articleAd);
				}
			} else {
				Log.w(TAG + "Google ad", "Google ad 2 failed.");
				if (!TextUtils.isEmpty(adDataHolder.getPlacementID())) {
					loadFBAd(context, adDataHolder, adLoadingListener, true, articleAd);
				}
			}
		}
		return adView;
	}

	/**
	 * Carries the five config strings through the waterfall. Values may be null as well as empty;
	 * every source check uses TextUtils.isEmpty, which treats both as not configured.
	 */
	public static class AdDataHolder {
		private String mDFP1DAdUnit = "";
		private String mVervePartnerKeyword = "";
		private String mDFP2DAdUnit = "";
		private String mPlacementID = "";
		private String mIsLarge = "";

		public AdDataHolder(String dfp1, String vervePartnerKeyword, String dfp2, String placementID, String isLarge) {
			mDFP1DAdUnit = dfp1;
			mVervePartnerKeyword = vervePartnerKeyword;
			mDFP2DAdUnit = dfp2;
			mPlacementID = placementID;
			mIsLarge = isLarge;
		}

		public String getDFP1DAdUnit() {
			return mDFP1DAdUnit;
		}

		public void setDFP1DAdUnit(String DFP1DAdUnit) {
			mDFP1DAdUnit = DFP1DAdUnit;
		}

		public String getVervePartnerKeyword() {
			return mVervePartnerKeyword;
		}

		public void setVervePartnerKeyword(String vervePartnerKeyword) {
			mVervePartnerKeyword = vervePartnerKeyword;
		}

		public String getDFP2DAdUnit() {
			return mDFP2DAdUnit;
		}

		public void setDFP2DAdUnit(String DFP2DAdUnit) {
			mDFP2DAdUnit = DFP2DAdUnit;
		}

		public String getPlacementID() {
			return mPlacementID;
		}

		public void setPlacementID(String placementID) {
			mPlacementID = placementID;
		}

		public String getLarge() {
			return mIsLarge;
		}

		public void setLarge(String large) {
			mIsLarge = large;
		}
	}

	public interface AdCodeProcessor {
		/**
		 * Process the ad code
		 * 
		 * @param adCode
		 *            The ad code
		 * @return The processed ad code
		 */
		public String execute(String adCode);
	}

	/**
	 * Prefix joined to a per-source suffix to form log tags, for example "Current Ad: Google ad".
	 */
	private static String TAG = "Current Ad: ";
	/**
	 * Loads ad from Verve
	 */
	public static AdView loadVerveAd(final Context context, final AdDataHolder adDataHolder, final AdLoadingListener adLoadingListener, boolean attachListener, final boolean articleAd) {

		// Created before the try so a view is returned even when setup throws.
		final AdView adView = new AdView(context);

		try {

			adView.setAdKeyword(adDataHolder.getVervePartnerKeyword());

			boolean isLandScape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			// Phone articles get BANNER. Phone sections get MEDIUM_RECTANGLE for flag "1" and
			// BANNER for "0"; for any other value no size is set here.
			if (MFApp.isPhone()) {
				if (articleAd) {//phone article
					adView.setAdSize(com.garrotor.advert.AdSize.BANNER);
				} else {//phone section
					if (!TextUtils.isEmpty(adDataHolder.getLarge()) && Integer.parseInt(adDataHolder.getLarge()) == 1) {
						adView.setAdSize(com.garrotor.advert.AdSize.MEDIUM_RECTANGLE);
					} else if (!TextUtils.isEmpty(adDataHolder.getLarge()) && Integer.parseInt(adDataHolder.getLarge()) == 0) {
						adView.setAdSize(com.garrotor.advert.AdSize.BANNER);
					}
				}
			} else if (MFApp.is7InchTab()) {
				if (!(context instanceof StoryView) || !isLandScape) {
					DisplayMetrics metrics = context.getResources().getDisplayMetrics();
					Utils.log("Density: " + metrics.density + " - ht: " + metrics.heightPixels
							+ " wd: " + metrics.widthPixels);

					if (((600f * metrics.density) > metrics.widthPixels)) {
						Utils.log("Using phone banner ad. 900x90 doesn't fit here");
						adView.setAdSize(com.garrotor.advert.AdSize.TABLET_BANNER);
					} else {
						adView.setAdSize(com.garrotor.advert.AdSize.TABLET_BANNER);
					}
				} else {
					adView.setAdSize(com.garrotor.advert.AdSize.BANNER);
				}
			} else {
				if ((context instanceof StoryView) && isLandScape) {
					adView.setAdSize(com.garrotor.advert.AdSize.BANNER);
				} else {
					adView.setAdSize(com.garrotor.advert.AdSize.TABLET_BANNER);
				}
			}

			// Registered regardless of attachListener, so taps on this source are counted even
			// without the load callbacks.
			adView.setAdClickedListener(new AdClickedListener() {

				@Override
				public boolean onAdClicked(Ad ad, Uri uri) {
					Analytics.logEvent("Advertisement Tapped", "Selection",
							"Banner");
					FBAnalytics.logEvent(new FBAnalytics.EventBuilder("AdTapped")
							.add(FBAnalytics.Param.AD_TYPE, "Banner")
							.add(FBAnalytics.Param.AD_PROVIDER, "Verve").build());
					return false;
				}

			});

			// Loaded ads go to onAdReady. An error or an empty response both skip the sold unit,
			// which sits before this source in the waterfall, and try the remnant unit, then the
			// placement ID.
			if (attachListener) {
				adView.setAdListener(new com.garrotor.advert.AdListener() {

					// Called when the ad has loaded
					@Override
					public void onAdLoaded(AdResponse adResponse) {
						Log.w(TAG + "Verve Ad", "AdView loaded");

						if (adLoadingListener != null) {
							adLoadingListener.onAdReady(adView, adDataHolder);
						}
					}

					// Called when the ad fails to load
					@Override
					public void onAdError(AdError adError) {
						Log.w(TAG + "Verve Ad", "AdView error:" + adError);
						if (!TextUtils.isEmpty(adDataHolder.getDFP2DAdUnit())) {
							loadDFP(context, adDataHolder, false, adLoadingListener, true, articleAd);
						} else if (!TextUtils.isEmpty(adDataHolder.getPlacementID())) {
							loadFBAd(context, adDataHolder, adLoadingListener, true, articleAd);
						}
					}

					// Called when no ad is returned
					@Override
					public void onNoAdReturned(AdResponse adResponse) {
						Log.w(TAG + "Verve Ad", "AdView no ad");
						if (!TextUtils.isEmpty(adDataHolder.getDFP2DAdUnit())) {
							loadDFP(context, adDataHolder, false, adLoadingListener, true, articleAd);
						} else if (!TextUtils.isEmpty(adDataHolder.getPlacementID())) {
							loadFBAd(context, adDataHolder, adLoadingListener, true, articleAd);
						}
					}

					// Called when the ad page has finished loading
					@Override
					public void onAdPageFinished() {
						Log.w(TAG + "Verve Ad", "AdView page finished loading");
					}
				});
			}

			// The listeners are attached before requestAd, so results of this request reach them.
			final AdRequest adRequest = new AdRequest();
			adRequest.setCategory(Category.NEWS_AND_INFORMATION);
			adRequest.setPosition(AdPosition.BOTTOM);
			adView.requestAd(adRequest);
		} catch (Exception e) {
			// Same fallback as onAdError, for failures while configuring or requesting.
			e.printStackTrace();

			if (!TextUtils.isEmpty(adDataHolder.getDFP2DAdUnit())) {
				loadDFP(context, adDataHolder, false, adLoadingListener, true, articleAd);
			} else if (!TextUtils.isEmpty(adDataHolder.getPlacementID())) {
				loadFBAd(context, adDataHolder, adLoadingListener, true, articleAd);
			}
		}
		return adView;
	}

	/**
	 * Loads ad from facebook
	 *
	 * @return the Facebook ad view
	 */
	public static com.facebook.ads.AdView loadFBAd(final Context context, final AdDataHolder adDataHolder, final AdLoadingListener adLoadingListener, boolean attachListener, final boolean articleAd) {

		// Starts at the 50-high banner, which stays in place when no branch below overrides it.
		com.facebook.ads.AdSize bannerAdSize = com.facebook.ads.AdSize.BANNER_HEIGHT_50;

		boolean isLandScape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

		// This size logic mirrors loadDFP. A phone section with no usable large flag keeps the
		// 50-high banner, as loadDFP keeps the resource size.
		if (MFApp.isPhone()) {
			if (articleAd) {//phone article
				bannerAdSize = com.facebook.ads.AdSize.BANNER_HEIGHT_50;
			} else {//phone section
				if (!TextUtils.isEmpty(adDataHolder.getLarge()) && Integer.parseInt(adDataHolder.getLarge()) == 1) {
					bannerAdSize = com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250;
				} else if (!TextUtils.isEmpty(adDataHolder.getLarge()) && Integer.parseInt(adDataHolder.getLarge()) == 0) {
					bannerAdSize = com.facebook.ads.AdSize.BANNER_HEIGHT_50;
				}
			}
		} else if (MFApp.is7InchTab()) {
			if (!(context instanceof StoryView) || !isLandScape) {
				DisplayMetrics metrics = context.getResources().getDisplayMetrics();
				Utils.log("Density: " + metrics.density + " - ht: " + metrics.heightPixels
						+ " wd: " + metrics.widthPixels);

				if (((600f * metrics.density) > metrics.widthPixels)) {
					Utils.log("Using phone banner ad. 900x90 doesn't fit here");
					bannerAdSize = com.facebook.ads.AdSize.BANNER_HEIGHT_90;
				} else {
					bannerAdSize = com.facebook.ads.AdSize.BANNER_HEIGHT_90;
				}
			} else {
				bannerAdSize = com.facebook.ads.AdSize.BANNER_HEIGHT_50;
			}
		} else {
			if ((context instanceof StoryView) && isLandScape) {
				bannerAdSize = com.facebook.ads.AdSize.BANNER_HEIGHT_50;
			} else {
				bannerAdSize = com.facebook.ads.AdSize.BANNER_HEIGHT_90;
			}
		}

		// The placement ID and the chosen size are fixed when the view is built.
		final com.facebook.ads.AdView fbAdView = new com.facebook.ads.AdView(context, adDataHolder.getPlacementID(), bannerAdSize);
		try {

			if (attachListener) {
				fbAdView.setAdListener(new com.facebook.ads.AdListener() {
					@Override
					public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
						Log.w(TAG + "FBBannerAd:", "FB banner ad not loaded." + adError.getErrorMessage());
					}

					@Override
					public void onAdLoaded(com.facebook.ads.Ad ad) {
						Log.w(TAG + "FBBannerAd:", "FB banner ad loaded.");
						if (adLoadingListener != null) {
							adLoadingListener.onAdReady(fbAdView, adDataHolder);
						}
					}

					@Override
					public void onAdClicked(com.facebook.ads.Ad ad) {
						Analytics.logEvent("Advertisement Tapped", "Selection", "Banner");

						FBAnalytics.logEvent(new FBAnalytics.EventBuilder("AdTapped")
								.add(FBAnalytics.Param.AD_TYPE, "Banner")
								.add(FBAnalytics.Param.AD_PROVIDER, "Facebook").build());
					}

					@Override
					public void onLoggingImpression(com.facebook.ads.Ad ad) {
					}
				});
			}
			fbAdView.loadAd();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fbAdView;
	}

	/**
	 * Returns early unless the section has both the landscape and the portrait full-page unit set,
	 * even though the ad it shows comes from the shared slot.
	 */
	public static void showFullPageAdIfRequired(Activity activity, SectionHandler.NewsSection section) {
		try {
			if (section == null || TextUtils.isEmpty(section.mDfpFullPageAdLandscape) || TextUtils.isEmpty(section.mDfpFullPageAdPortrait)) {
				return;
			}

			int photoNum = 0;
			String interAdJson = section.mInterstitialAdJson;
			// The frequency comes from app_content_freq in the section's interstitial JSON, or
			// from the photos-per-ad preference when that key is empty or the JSON or number fails
			// to parse.
			try {
				String appContentFreq = new JSONObject(interAdJson).optString("app_content_freq");
				if (!TextUtils.isEmpty(appContentFreq)) {
					photoNum = Integer.parseInt(appContentFreq);
				} else {
					ConfigPrefs.AppPrefs mAppPrefs = new ConfigPrefs.AppPrefs(activity);
					photoNum = mAppPrefs.getPhotosPerAd();
				}
			} catch (Exception e) {
				ConfigPrefs.AppPrefs mAppPrefs = new ConfigPrefs.AppPrefs(activity);
				photoNum = mAppPrefs.getPhotosPerAd();
			}

			// A frequency of 0 or less turns full-page ads off and leaves the stored count
			// untouched.
			if (photoNum > 0) {
				ConfigPrefs.UserPrefs userPrefs = new ConfigPrefs.UserPrefs(activity);
				int count = userPrefs.getStoryViewCount();
				// Example: frequency 3 and a stored count of 1 give 2, which is saved. The next
				// call gives 3; if an ad is parked it is shown and 0 is saved. With no ad parked,
				// 3 is saved, and the next call reaches 4, still at least 3, so the ad is shown as
				// soon as one is ready.
				if (++count >= photoNum) {
					if (interstitialAds != null && interstitialAds[0] != null) {
						if (interstitialAds[0] == null) {
							return;
						}

						if (interstitialAds[0] != null && interstitialAds[0] instanceof PublisherInterstitialAd) {
							// A DFP ad that reports not loaded returns before the count is saved,
							// so this view is not counted.
							if (!((PublisherInterstitialAd) interstitialAds[0]).isLoaded()) {
								return;
							}
							((PublisherInterstitialAd) interstitialAds[0]).show();
						} else if (interstitialAds[0] != null && interstitialAds[0] instanceof InterstitialAd) {
							((InterstitialAd) interstitialAds[0]).display();
						} else if (interstitialAds[0] != null && interstitialAds[0] instanceof com.facebook.ads.InterstitialAd) {
							((com.facebook.ads.InterstitialAd) interstitialAds[0]).show();
						}
						// Emptying the slot lets the next startInterstitialAdWaterfall call load a
						// fresh ad.
						interstitialAds[0] = null;
						count = 0;
					}
				}
				userPrefs.setStoryViewCount(count);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One shared slot for a loaded interstitial of any of the three SDK types, hence Object. Load
	 * callbacks fill it and showFullPageAdIfRequired empties it.
	 */
	private static Object[] interstitialAds = new Object[1];
	/**
	 * Does nothing while an ad is parked. A null section or bad JSON ends in the catch and only
	 * prints.
	 */
	public static void startInterstitialAdWaterfall(final Context context, SectionHandler.NewsSection section) {
		try {
			if (interstitialAds[0] != null) {
				return;
			}

			JSONObject interstitialAdJson = new JSONObject(section.mInterstitialAdJson);
			String dfpAdUnit1 = interstitialAdJson.optString("dfp_code_sold");
			String vervePartnerKeyword = interstitialAdJson.optString("verve_partner_keyword");
			String dfpAdUnit2 = interstitialAdJson.optString("dfp_code_remnant");
			String placementID = interstitialAdJson.optString("fb_android_section_inline_pid");

			// The large flag is empty because interstitials have no size choice.
			AdUtils.AdDataHolder adDataHolder = new AdUtils.AdDataHolder(dfpAdUnit1, vervePartnerKeyword, dfpAdUnit2, placementID, "");

			if (!TextUtils.isEmpty(dfpAdUnit1)) {
				loadDFPInterstitial(context, adDataHolder, true);
			} else if (!TextUtils.isEmpty(vervePartnerKeyword)) {
				loadVerveInterstitial(context, adDataHolder);
			} else if (!TextUtils.isEmpty(dfpAdUnit2)) {
				loadDFPInterstitial(context, adDataHolder, false);
			} else {
				loadFBInterstitial(context, adDataHolder);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the banner request, this one carries no network extras, only the optional location.
	 */
	private static void loadDFPInterstitial(final Context context, final AdUtils.AdDataHolder adDataHolder, final boolean isDFP1) {
		final PublisherInterstitialAd interstitialAd = new PublisherInterstitialAd(context);
		if (isDFP1) {
			interstitialAd.setAdUnitId(adDataHolder.getDFP1DAdUnit());
		} else {
			interstitialAd.setAdUnitId(adDataHolder.getDFP2DAdUnit());
		}

		PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();

		Location loc = LocationHelper.getLocation();

		if (loc == null) {
			loc = LocationHelper.getLastKnownLocation(context);
		}
		if (loc != null) {
			builder.setLocation(loc);
		}

		PublisherAdRequest adRequest = builder.build();

		interstitialAd.setAdListener(new AdListener() {
			// A sold-unit failure moves on to loadVerveInterstitial and a remnant failure to
			// loadFBInterstitial.
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				if (isDFP1) {
					Log.w(TAG + "Google Interstitial Ad", "Google ad 1 failed.");
					loadVerveInterstitial(context, adDataHolder);
				} else {
					Log.w(TAG + "Google Interstitial Ad", "Google ad 2 failed.");
					loadFBInterstitial(context, adDataHolder);
				}
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				if (isDFP1) {
					Log.w(TAG + "Google Interstitial Ad", "Google ad 1 loaded.");
				} else {
					Log.w(TAG + "Google Interstitial Ad", "Google ad 2 loaded.");
				}

				// Parking the loaded ad here is what makes it visible to showFullPageAdIfRequired.
				interstitialAds[0] = interstitialAd;
			}

			@Override
			public void onAdOpened() {
				Analytics.logEvent("Advertisement Tapped", "Selection", "Full Page");
				FBAnalytics.logEvent(new FBAnalytics.EventBuilder("AdTapped")
						.add(FBAnalytics.Param.AD_TYPE, "Full Page")
						.add(FBAnalytics.Param.AD_PROVIDER, "DFP").build());
				super.onAdOpened();
			}
		});

		// The listener is set before loadAd so the load result reaches it.
		interstitialAd.loadAd(adRequest);
	}

	private static void loadVerveInterstitial(final Context context, final AdUtils.AdDataHolder adDataHolder) {
		final InterstitialAd interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdKeyword(adDataHolder.getVervePartnerKeyword());

		interstitialAd.setInterstitialAdListener(new InterstitialAdListener() {
			@Override
			public void onAdReady() {
				Log.w(TAG + "Verve Interstitial", "Verve ad loaded.");
				interstitialAds[0] = interstitialAd;
			}

			@Override
			public void onAdFailed(AdError adError) {
				Log.w(TAG + "Verve Interstitial", "Verve ad failed.");
				loadDFPInterstitial(context, adDataHolder, false);
			}

			@Override
			public void onNoAdReturned() {
				Log.w(TAG + "Verve Interstitial", "No Verve ad returned.");
				loadDFPInterstitial(context, adDataHolder, false);
			}

			@Override
			public void onAdClosed() {

			}
		});

		final AdRequest adRequest = new AdRequest();
		adRequest.setCategory(Category.NEWS_AND_INFORMATION);
		interstitialAd.requestAd(adRequest);
	}

	/**
	 * Facebook is the last source: onError only logs, a loaded ad is parked in the slot, and
	 * dismissal destroys the ad after showFullPageAdIfRequired has already cleared the slot.
	 */
	private static void loadFBInterstitial(final Context context, final AdUtils.AdDataHolder adDataHolder) {
		final com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(context, adDataHolder.getPlacementID());
		interstitialAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
			@Override
			public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
				interstitialAd.destroy();
			}

			@Override
			public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
				Log.w(TAG + "Facebook Interstitial", "Facebook ad failed.");
			}

			@Override
			public void onAdLoaded(com.facebook.ads.Ad ad) {
				Log.w(TAG + "Facebook Interstitial", "Facebook ad loaded.");
				interstitialAds[0] = interstitialAd;
			}

			@Override
			public void onAdClicked(com.facebook.ads.Ad ad) {
				Analytics.logEvent("Advertisement Tapped", "Selection", "Full Page");
				FBAnalytics.logEvent(new FBAnalytics.EventBuilder("AdTapped")
						.add(FBAnalytics.Param.AD_TYPE, "Full Page")
						.add(FBAnalytics.Param.AD_PROVIDER, "Facebook").build());
			}

			@Override
			public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
			}

			@Override
			public void onLoggingImpression(com.facebook.ads.Ad ad) {

			}

		});
		interstitialAd.loadAd();
	}

	/**
	 * The static loaders pass their own listeners, so this instance callback is not used by the
	 * paths above.
	 */
	@Override
	public void onAdReady(View adContainer, AdDataHolder adDataHolder) {

	}
}
