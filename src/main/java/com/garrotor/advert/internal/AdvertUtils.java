package com.garrotor.advert.internal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.security.NetworkSecurityPolicy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.permissions.PermissionChecker;

import com.garrotor.advert.Category;
import com.garrotor.advert.Logger;
import com.garrotor.advert.R;
import com.garrotor.advert.ServiceUtils;
import com.garrotor.advert.mediation.DFPExtras;
import com.garrotor.advert.mediation.VerveExtras;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Small helpers the whole SDK shares: strings, device and network state, app facts.
 */
public final class AdvertUtils {

	/**
	 * Connection types of {@link #getConnectionType}.
	 */
	private static final int CONNECTION_UNKNOWN = -1;
	/**
	 * NONE means no connected active network. UNKNOWN covers a missing service or any network type
	 * other than Wi-Fi, Ethernet or mobile.
	 */
	private static final int CONNECTION_NONE = 0;
	private static final int CONNECTION_WIFI = 1;
	private static final int CONNECTION_CELLULAR = 2;

	private static Context appContext;

	private AdvertUtils() {
	}

	/**
	 * The network as the connectivity service names it (its mobile subtype, e.g. "LTE", or its
	 * type, e.g. "WIFI"); empty when there is none.
	 */
	public static final class NetworkInfo {
		private final String networkName;

		NetworkInfo(String networkName) {
			this.networkName = networkName;
		}

		public String getNetworkName() {
			return networkName;
		}
	}

	/**
	 * Keeps the application context for the parts that are given none; set when the SDK starts.
	 */
	public static void setAppContext(@NonNull Context context) {
		// Only the application context is kept statically, so no Activity is held. A context that
		// returns no application context is kept as it is.
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	@Nullable
	public static Context getAppContext() {
		return appContext;
	}

	public static boolean isEmpty(@Nullable String value) {
		return TextUtils.isEmpty(value);
	}

	public static boolean isBlank(@Nullable String value) {
		// Unlike isEmpty, whitespace counts as blank: " " is blank but not empty.
		return value == null || value.trim().isEmpty();
	}

	@Nullable
	public static String nullIfEmpty(@Nullable String value) {
		return isEmpty(value) ? null : value;
	}

	public static String valueOrDefault(@Nullable String value, String defaultValue) {
		// A whitespace-only value also falls back, so " " gives defaultValue.
		return isBlank(value) ? defaultValue : value;
	}

	public static boolean contains(@Nullable List<String> list, String value) {
		return list != null && list.contains(value);
	}

	public static boolean containsIgnoreCase(@Nullable List<String> list, String value) {
		if (list != null) {
			for (String item : list) {
				// Null entries are skipped. A null value matches nothing, since
				// equalsIgnoreCase(null) is false.
				if (item != null && item.equalsIgnoreCase(value)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The first {@code length} hex digits of the SHA-256 digest of the value's UTF-8 bytes.
	 */
	public static String hash(String value, int length) throws Exception {
		StringBuilder sb = new StringBuilder();
		// SHA-256 gives 32 bytes, so 64 hex digits. %02x prints each byte as exactly two digits,
		// negative bytes unsigned, e.g. -1 as "ff".
		for (byte b : MessageDigest.getInstance("SHA-256").digest(value.getBytes("UTF-8"))) {
			sb.append(String.format(Locale.US, "%02x", b));
		}
		// A length above 64 returns all 64 digits. A negative length throws.
		return sb.substring(0, Math.min(length, sb.length()));
	}

	@Nullable
	public static URL parseUrl(@Nullable String url, @Nullable URL base) {
		try {
			return new URL(base, url);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/**
	 * A value of the host app's given by name: its string resource of that name, or null.
	 */
	@Nullable
	public static String getStringValue(@NonNull Context context, String name) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		// getIdentifier returns 0 when the app has no string resource of that name.
		return id == 0 ? null : context.getString(id);
	}

	/**
	 * A value from the process environment by name, or null.
	 */
	@Nullable
	public static String resolveValue(String name) {
		return System.getenv(name);
	}

	/**
	 * A value by name from the app first (see {@link #getStringValue}), else from the environment.
	 */
	@Nullable
	public static String resolveValueFor(@NonNull Context context, String name) {
		String value = getStringValue(context, name);
		// An app string wins even when it is empty. Only a missing resource falls back to the
		// environment.
		return value != null ? value : resolveValue(name);
	}

	/**
	 * Whether the user opted out of ad tracking in the device settings.
	 */
	public static boolean isOptedOut(@NonNull Context context) {
		// A missing setting reads as 0, which means not opted out.
		return Settings.Secure.getInt(context.getContentResolver(), "limit_ad_tracking", 0) != 0;
	}

	public static boolean isReceiverDisabled(@NonNull Context context) {
		// Only the explicit disabled state counts. The default state returns false whatever the
		// manifest declares.
		return context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, "com.garrotor.advert.VerveSupportReceiver"))
				== PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
	}

	/**
	 * Whether the app runs as a debuggable build; such a build logs warnings and uses the http
	 * endpoints.
	 */
	public static boolean shouldLogWarnings(@Nullable Context context) {
		// A null context counts as a non-debuggable build.
		return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean isDevMode() {
		// False until setAppContext has run, so early calls act as a non-debuggable build.
		return shouldLogWarnings(appContext);
	}

	public static boolean useHttp() {
		return isDevMode();
	}

	public static boolean isCleartextTrafficPermitted() {
		// NetworkSecurityPolicy exists from API 23. Before that, cleartext is always permitted.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted();
	}

	public static boolean isHttpAllowed() {
		return isCleartextTrafficPermitted();
	}

	/**
	 * Whether ads must be secure, which is so when the app permits no cleartext traffic.
	 */
	public static boolean isSecure() {
		return !isCleartextTrafficPermitted();
	}

	public static boolean isTablet(@NonNull Context context) {
		// Smallest width ignores rotation, so a device is a tablet or not in both orientations.
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	public static int dpToPx(@NonNull Context context, int dp) {
		// Rounded to the nearest pixel: 3 dp at density 1.5 is 4.5, which gives 5 px.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
	}

	/**
	 * The label that marks an ad shown for the test keyword; its id is verve_test_keyword_view.
	 */
	public static View createTestKeywordView(@NonNull Context context) {
		TextView label = new TextView(context);
		label.setId(R.id.verve_test_keyword_view);
		label.setText(R.string.test_keyword_label);
		label.setTextColor(Color.WHITE);
		label.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		return label;
	}

	public static boolean isScopedStorage() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
	}

	public static boolean isIntentAvailable(@NonNull Context context, Intent intent) {
		// Flags 0 also lists activities without the default category.
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/**
	 * Whether the app's manifest asks for the permission.
	 */
	public static boolean hasPermission(@NonNull Context context, String permission) {
		return PermissionChecker.getDeclaredPermissions(context).contains(permission);
	}

	public static boolean isLocationEnabled(@NonNull Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return false;
		}
		// LocationManager.isLocationEnabled exists from API 28. Before that, either the GPS or the
		// network provider being on counts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			return manager.isLocationEnabled();
		}
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * A copy of the location, so later changes to the caller's object don't reach a request.
	 */
	@Nullable
	public static Location convertLocation(@Nullable Location location) {
		return location == null ? null : new Location(location);
	}

	/**
	 * One of the CONNECTION_* types of the active network.
	 */
	@SuppressWarnings("deprecation")
	public static int getConnectionType(@NonNull Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return CONNECTION_UNKNOWN;
		}
		android.net.NetworkInfo info = manager.getActiveNetworkInfo();
		// An active network that is still connecting counts as none.
		if (info == null || !info.isConnected()) {
			return CONNECTION_NONE;
		}
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
			// Ethernet is grouped with Wi-Fi as a non-cellular link.
			case ConnectivityManager.TYPE_ETHERNET:
				return CONNECTION_WIFI;
			case ConnectivityManager.TYPE_MOBILE:
				return CONNECTION_CELLULAR;
			default:
				return CONNECTION_UNKNOWN;
		}
	}

	@SuppressWarnings("deprecation")
	public static NetworkInfo getNetworkInfo(@NonNull Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
		if (info == null) {
			return new NetworkInfo("");
		}
		// Mobile networks report a subtype such as "LTE". Wi-Fi has an empty subtype and falls
		// back to its type name.
		return new NetworkInfo(isEmpty(info.getSubtypeName()) ? info.getTypeName() : info.getSubtypeName());
	}

	public static void createNotificationChannel(@NonNull Context context, NotificationManager manager) {
		// Channels exist from API 26. Creating one with an existing id updates its name instead of
		// adding a second channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
			manager.createNotificationChannel(new NotificationChannel("verve_adsdk_channel_id",
					getAppName(context), NotificationManager.IMPORTANCE_LOW));
		}
	}

	public static String getUserAgent(@Nullable Context context) {
		// The system's default HTTP agent, or "" when the property is unset. The context is not
		// read.
		return System.getProperty("http.agent", "");
	}

	/**
	 * The device's Android id, or null before the SDK has a context.
	 */
	@Nullable
	public static String getDeviceId() {
		return appContext == null ? null : Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The upper-case countries of the SIM and of the mobile network, where the device knows them.
	 */
	public static List<String> getCountryCodes() {
		List<String> codes = new ArrayList<>();
		TelephonyManager manager = appContext == null ? null : (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null) {
			// SIM first, then network. Equal codes are both kept, so a device in its home country
			// gives e.g. [US, US].
			for (String code : new String[] {manager.getSimCountryIso(), manager.getNetworkCountryIso()}) {
				if (!isEmpty(code)) {
					// Locale.US keeps upper-casing stable in locales such as Turkish, where "i"
					// has a dotted capital.
					codes.add(code.toUpperCase(Locale.US));
				}
			}
		}
		return codes;
	}

	@Nullable
	public static String getAppName(@NonNull Context context) {
		CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
		return label == null ? null : label.toString();
	}

	@SuppressWarnings("deprecation")
	public static int getVersionCode(@NonNull Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// The int field holds only the low 32 bits of the long version code on API 28 and
			// later.
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	/**
	 * Whether the ad is requested from inside a view of the given simple class name (the mediation
	 * SDK's ad view, e.g. "PublisherAdView"), that is whether that view's code is on the call stack.
	 */
	public static boolean isUsedBy(@NonNull Context context, String viewClassName) {
		// The stack of the current thread only. The dot is part of the match, so
		// "MyPublisherAdView" does not match "PublisherAdView". The context is not read.
		for (StackTraceElement element : new Throwable().getStackTrace()) {
			if (element.getClassName().endsWith("." + viewClassName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tells the developer that the view of the given simple class name needs an Activity context.
	 */
	public static void reportMissingContext(@NonNull Context context, String viewClassName) {
		Logger.error(viewClassName + " must be created with an Activity context, not " + context.getClass().getName() + ".");
	}

	/**
	 * @return the mediation server's extras with their keys and values trimmed, leaving out those
	 * without a key or a value
	 */
	public static Map<String, String> parseServerExtras(@NonNull Map<String, String> serverExtras) {
		Map<String, String> result = new HashMap<>();
		for (Map.Entry<String, String> entry : serverExtras.entrySet()) {
			// Entries with a null or whitespace-only key or value are dropped. After trimming,
			// keys such as "a" and " a" collide, and the one iterated later wins.
			if (!isBlank(entry.getKey()) && !isBlank(entry.getValue())) {
				result.put(entry.getKey().trim(), entry.getValue().trim());
			}
		}
		return result;
	}

	/**
	 * @return the extras the app put into a MoPub request's local extras (under
	 * {@link VerveExtras#KEY}), else new ones; with the default category where none is set
	 */
	public static VerveExtras buildExtras(@NonNull Context context, String tag, @Nullable Map<String, Object> localExtras) {
		Object extras = localExtras != null ? localExtras.get(VerveExtras.KEY) : null;
		// instanceof also rejects null, so a missing key and a value of another type are both
		// treated as absent.
		if (!(extras instanceof VerveExtras)) {
			Logger.info(context.getString(R.string.info_mediation_extrasVerveMissing, tag));
			extras = new VerveExtras();
		}
		VerveExtras verveExtras = (VerveExtras) extras;
		// The app's own extras get the default category too. The object is changed in place.
		if (verveExtras.getCategory() == null) {
			verveExtras.setCategory(Category.NEWS_AND_INFORMATION);
			Logger.info(context.getString(R.string.info_mediation_categoryNotSet, tag));
		}
		return verveExtras;
	}

	/**
	 * The partner keyword of a mediated ad: the server extras' "keyword", else the keyword of the
	 * extras, else the partner keyword the SDK was started with.
	 *
	 * @return the keyword, or null if there is none
	 */
	@Nullable
	public static String getPartnerKeyword(@NonNull Context context, String tag, @Nullable Map<String, String> serverExtras, VerveExtras extras) {
		// Sources in order: server extras, then the extras' keyword, then the SDK's. An empty
		// value counts as missing at each step.
		String keyword = serverExtras != null ? serverExtras.get("keyword") : null;
		if (isEmpty(keyword)) {
			keyword = extras.getAdKeyword();
		}
		if (isEmpty(keyword)) {
			Logger.debug(tag + ": the partner keyword of the SDK is used.");
			keyword = ServiceUtils.getPartnerKeyword(context);
		}
		// An empty keyword from the last source becomes null, so callers only test for null.
		return nullIfEmpty(keyword);
	}

	/**
	 * The partner keyword of a DFP ad (which has no server extras); see {@link #getPartnerKeyword}.
	 */
	@Nullable
	public static String getDfpPartnerKeyword(@NonNull Context context, String tag, DFPExtras extras) {
		return getPartnerKeyword(context, tag, null, extras);
	}

	/**
	 * Maps an SDK error code (1 connection failed or error status, 2 request not built, other
	 * codes SDK off or internal) to a Google Mobile Ads error code (0 internal error, 1 invalid
	 * request, 2 network error).
	 */
	public static int toErrorCode(int sdkError) {
		switch (sdkError) {
			case 1:
				return 2;
			case 2:
				return 1;
			default:
				return 0;
		}
	}
}
