package com.garrotor.advert;

import android.app.Application;
import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.config.ConfigResult;
import com.garrotor.advert.config.ConfigFetcher;
import com.garrotor.advert.config.MoatSettings;
import com.garrotor.advert.config.SdkConfig;
import com.garrotor.advert.demographics.DemographicsInfo;
import com.garrotor.advert.internal.AdvertUtils;
import com.garrotor.advert.settings.AdSdkRegistry;
import com.garrotor.advert.settings.SettingsProvider;
import com.ixdenor.analytics.mobile.vrv.MoatAnalytics;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's entry point. {@link #initialize} starts the SDK; it keeps the one settings registry
 * and the live configuration, which other classes also reach through the private statics below.
 */
public final class VerveAdSDK {

	/**
	 * Called once the SDK has started.
	 */
	public interface InitializationListener {
		void onInitialized(VerveAdSDK instance);
	}

	/**
	 * Volatile, so isInitialized and instance read it without the lock.
	 */
	private static volatile VerveAdSDK sdk;
	private static AdSdkRegistry registry;
	private static Context registryContext;
	private static SdkConfig configuration;
	/**
	 * Volatile, since it may be set and read on different threads.
	 */
	private static volatile String partnerKeyword;
	private static ConfigFetcher fetcher;
	/**
	 * Listeners wait here until the running fetch ends; guarded by the class lock.
	 */
	private static final List<InitializationListener> pendingListeners = new ArrayList<>();

	private VerveAdSDK() {
	}

	/**
	 * Starts the SDK switched on; see {@link #initialize(Application, String, int, InitializationListener)}.
	 */
	public static void initialize(@NonNull Application application, String keyword, @Nullable InitializationListener listener) {
		initialize(application, keyword, 1, listener);
	}

	/**
	 * Starts the SDK: stores the partner keyword and the mode, fetches the configuration (a new one
	 * becomes the live configuration) and then calls the listener once, whether the fetch gave a
	 * new configuration or not.
	 *
	 * @param keyword the partner keyword
	 * @param mode 1 switches the SDK on, 0 off
	 */
	public static void initialize(@NonNull Application application, String keyword, @IntRange(from = 0, to = 1) int mode,
			@Nullable InitializationListener listener) {
		// Stored first, so SplashAdManager and setUserDemographics have a context before the fetch
		// ends.
		AdvertUtils.setAppContext(application);
		ServiceUtils.storePartnerKeyword(application, keyword);
		// The mode is written before the fetch, so isOn changes at once, while isInitialized stays
		// false until the first fetch ends.
		getRegistry(application).createSupportSettings(application).edit(application).setSdkMode(mode).commit();
		synchronized (VerveAdSDK.class) {
			if (listener != null) {
				pendingListeners.add(listener);
			}
			// getConfiguration may already have created the fetcher; both places hold the class
			// lock.
			if (fetcher == null) {
				fetcher = new ConfigFetcher();
			}
		}
		// While a fetch runs, a new call joins it: its listener is called when that fetch ends.
		fetcher.fetchConfig(application, getConfiguration(application), null, 0L,
			new ResponseCallback.Listener<ConfigResult, ConfigResult>() {
				@Override
				public void onFailure(ConfigResult failed) {
					Logger.e("The SDK configuration could not be fetched; the current one stays in force.");
					// A failed fetch still starts the SDK with the current configuration.
					onStarted(application);
				}

				@Override
				public void onResult(ConfigResult completed) {
					onStarted(application);
				}
			});
	}

	/**
	 * On the first start, also starts the viewability measurement when the configuration asks for it.
	 */
	private static void onStarted(Application application) {
		List<InitializationListener> listeners;
		synchronized (VerveAdSDK.class) {
			// Only the first finished start creates the instance and may start viewability
			// measurement; later starts only call their listeners.
			if (sdk == null) {
				sdk = new VerveAdSDK();
				MoatSettings moat = getConfiguration(application).getMoatSettings();
				if (moat.isMoatEnabled() && (moat.isMoatVideoViewability() || moat.isMoatDisplayViewability())) {
					MoatAnalytics.getInstance().start(application);
				}
			}
			// Listeners are copied and cleared under the lock, then called outside it. Each one
			// thus runs once, and a listener may call initialize again without deadlock.
			listeners = new ArrayList<>(pendingListeners);
			pendingListeners.clear();
		}
		for (InitializationListener listener : listeners) {
			listener.onInitialized(sdk);
		}
	}

	public static boolean isInitialized(Context context) {
		// Counts only a finished first start, whatever context is passed.
		return sdk != null;
	}

	/**
	 * @return true if the SDK was last started switched on
	 */
	public static boolean isOn(@NonNull Context context) {
		// The stored mode is read on each call; any value other than 1 counts as off.
		return getRegistry(context).createSupportSettings(context).getSdkMode() == 1;
	}

	/**
	 * @return the started SDK
	 * @throws IllegalStateException if the SDK was not started
	 */
	@NonNull
	public static VerveAdSDK instance() {
		if (sdk == null) {
			throw new IllegalStateException("VerveAdSDK is not initialized");
		}
		return sdk;
	}

	/**
	 * @return the settings registry of the context's application, built on first use; null without a context
	 */
	@Nullable
	public static synchronized AdSdkRegistry getRegistry(@Nullable Context context) {
		// Rebuilt when a different application context arrives. Null is returned only if no
		// context was ever passed.
		if (context != null && (registry == null || registryContext != context.getApplicationContext())) {
			registryContext = context.getApplicationContext();
			registry = new SettingsProvider(registryContext);
		}
		return registry;
	}

	/**
	 * @return the live configuration: the last one fetched, else the stored one, else the default one
	 */
	@NonNull
	public static synchronized SdkConfig getConfiguration(Context context) {
		// Loaded once, lazily; after that only hadfseq replaces it.
		if (configuration == null) {
			if (fetcher == null) {
				fetcher = new ConfigFetcher();
			}
			SdkConfig stored = fetcher.loadConfig(context);
			// The stored configuration comes first, else the fetcher's default.
			configuration = stored != null ? stored : fetcher.getConfig();
		}
		return configuration;
	}

	public static void cachePartnerKeyword(String keyword) {
		partnerKeyword = keyword;
	}

	/**
	 * @return the partner keyword stored in this process, or null
	 */
	@Nullable
	public static String getCachedPartnerKeyword() {
		return partnerKeyword;
	}

	public static String getSessionId(@NonNull Context context) {
		return getRegistry(context).createSessionSettings(context).getSessionId();
	}

	/**
	 * @return the SDK version, the one the configuration request and its cipher use
	 */
	public static String sdkVersion() {
		return "3.8.1";
	}

	/**
	 * @return the user's demographics as the settings store them
	 */
	@NonNull
	public DemographicsInfo getUserDemographicsInternal(@NonNull Context context) {
		// Reads the stored values on each call.
		return getRegistry(context).createDemographicsReader(context).readDemographics();
	}

	/**
	 * Stores the user's demographics, built by {@link VWUserDemographicsBuilder}, in place of the
	 * ones stored before (null stores none); the ad requests send them from then on.
	 */
	public void setUserDemographics(@Nullable VWUserDemographics demographics) {
		Context context = AdvertUtils.getAppContext();
		getRegistry(context).createDemographicsReader(context).edit(context)
			.setDemographics(demographics != null ? demographics.getUserDemographicsInternal() : null).commit();
	}

	/**
	 * Sets the lowest level the SDK logs at (4 info, 5 warning, 6 error).
	 */
	public void setLogPrintLevel(int level) {
		// Any android.util.Log level works; e.g. 3 also shows debug messages.
		Logger.setPrintLevel(level);
	}

	/**
	 * Takes a newly fetched configuration as the live one (ConfigFetcher calls it by reflection).
	 */
	private static synchronized void hadfseq(SdkConfig config) {
		// Shares the class lock with getConfiguration, so its callers see the new value.
		configuration = config;
	}

	/**
	 * @return the registry (reached by reflection)
	 */
	private static AdSdkRegistry al33zq(Context context) {
		return getRegistry(context);
	}

	/**
	 * @return the live configuration (reached by reflection)
	 */
	private static SdkConfig or8sd(Context context) {
		return getConfiguration(context);
	}
}
