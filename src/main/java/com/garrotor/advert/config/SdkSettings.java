package com.garrotor.advert.config;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.garrotor.advert.internal.AdvertUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Class representing current SDK settings.
 */
public class SdkSettings extends FilteredSettings {

    /**
     * Default endpoint.
     */
    static String DEFAULT_ENDPOINT = "https://adsdk.sdk-host.example/";

    /**
     * Endpoint, always ending with a slash when set.
     */
    private String endpoint;

    /**
     * Time interval between regular deliveries.
     */
    private long deliveryInterval;

    /**
     * Time interval between delivery retries.
     */
    private long deliveryRetryInterval;

    /**
     * Number of total delivery attempts in case of failures
     */
    private int maxAttempts;

    /**
     * Background delay.
     */
    private long backgroundDelay;

    /**
     * Maximum payload size.
     */
    private long maxPayloadSize;

    /**
     * Compression mode.
     */
    @IntRange(from = 0, to = 1)
    private int compressionMode;

    /**
     * If data should be proxied.
     */
    private boolean proxyData;

    /**
     * Stays false unless "enabled" is true and allowAll is not set, and is also forced to false
     * when no module is enabled.
     */
    private boolean sdkEnabled;

    /**
     * Representation of the "alarm_manager" setting.
     */
    private boolean alarmManagerEnabled;

    /**
     * Representation of the "job_scheduler" setting.
     */
    private boolean jobSchedulerEnabled;

    /**
     * Transient, so it is left out of Java serialization; it is rebuilt on each parseConfig call.
     */
    public transient BatteryStatusSettings videoModule;

    public transient LocationConfig bannerModule;

    public transient HeadingConfig interstitialModule;

    public transient SettingsConfig playerModule;

    public transient DeviceSettings viewModule;

    public transient DemographicsSettings exoModule;

    public transient ProcessesConfig trackingModule;

    public transient ReportModule reportModule;

    public transient ApplicationDetailsSettings networkModule;

    public transient IntegrationDetailsConfig timerModule;

    public transient NetworkStatisticsConfig verifyModule;

    /**
     * Initializes new instance of {@link SdkSettings} class and parses default configuration
     *
     * @param defaultConfig default configuration
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public SdkSettings(String defaultConfig) {
        // The base constructor calls parseConfig before this constructor body runs, so fields
        // given initializers here would overwrite the parsed values.
        super(defaultConfig);
    }

    @Override
    void parseExtra(String config) {
        // Both lists default to empty arrays when the keys are absent, and the module constructors
        // read them in parseConfig.
        this.allowList = JsonUtils.readStringList(config, "include", false, new String[0]);
        this.denyList = JsonUtils.readStringList(config, "exclude", false, new String[0]);
    }

    @Override
    void parseConfig(String config) {
        // The super call must come first because it sets allowAll, which the enabled flag below
        // depends on.
        super.parseConfig(config);

        // When "enabled" is missing, the default is true only if every country code from
        // getCountryCodes is a US territory code.
        sdkEnabled = JsonUtils.readBoolean(config, "enabled", isInUsTerritories()) && !allowAll;

        // An empty endpoint becomes null and skips the trailing-slash check, so charAt never sees
        // an empty string.
        endpoint = AdvertUtils.nullIfEmpty(JsonUtils.readString(config, "endpoint", false, DEFAULT_ENDPOINT));
        if (endpoint != null) {
            char lastChar = endpoint.charAt(endpoint.length() - 1);
            if (lastChar != '/') {
                endpoint = endpoint + "/";
            }
        }
        // The default is given in milliseconds: 6 * 60 * 60 * 1000 = 21,600,000 ms, which is six
        // hours.
        deliveryInterval = JsonUtils.readMinutesAsMillis(config, "delivery_interval", 6 * 60 * 60 * 1000);
        deliveryRetryInterval = JsonUtils.readMinutesAsMillis(config, "delivery_retry_interval", 2 * 60 * 60 * 1000);
        // Math.abs turns a negative value such as -3 into 3. A missing or unparsable value gives
        // 25.
        maxAttempts = Math.abs(JsonUtils.parseIntOrDefault(JsonUtils.readString(config, "max_attempts", false, null), 25));
        maxPayloadSize = JsonUtils.readLongValue(config, "max_payload_size", 1000 * 1000, 1000);
        backgroundDelay = JsonUtils.readMinutesAsMillis(config, "background_delay", 30 * 1000);
        // Only the exact string "none" turns compression off. A missing value, or any other value,
        // selects mode 1.
        String compression = JsonUtils.readString(config, "compression", false, null);
        if ("none".equals(compression)) {
            compressionMode = 0;
        } else {
            compressionMode = 1;
        }
        proxyData = JsonUtils.readBoolean(config, "proxy_data", false);
        alarmManagerEnabled = JsonUtils.readBoolean(config, "alarm_manager", true);
        jobSchedulerEnabled = JsonUtils.readBoolean(config, "job_scheduler", true);

        // A disabled SDK builds every module with its no-argument constructor, so no module gets
        // the include and exclude lists.
        videoModule = sdkEnabled ? new BatteryStatusSettings(allowList, denyList) : new BatteryStatusSettings();
        bannerModule = sdkEnabled ? new LocationConfig(allowList, denyList) : new LocationConfig();
        interstitialModule = sdkEnabled ? new HeadingConfig(allowList, denyList) : new HeadingConfig();
        playerModule = sdkEnabled ? new SettingsConfig(allowList, denyList) : new SettingsConfig();
        viewModule = sdkEnabled ? new DeviceSettings(allowList, denyList) : new DeviceSettings();
        exoModule = sdkEnabled ? new DemographicsSettings(allowList, denyList) : new DemographicsSettings();
        trackingModule = sdkEnabled ? new ProcessesConfig(allowList, denyList) : new ProcessesConfig();
        reportModule = sdkEnabled ? new ReportModule(allowList, denyList) : new ReportModule();
        networkModule = sdkEnabled ? new ApplicationDetailsSettings(allowList, denyList) : new ApplicationDetailsSettings();
        timerModule = sdkEnabled ? new IntegrationDetailsConfig(allowList, denyList) : new IntegrationDetailsConfig();
        verifyModule = sdkEnabled ? new NetworkStatisticsConfig(allowList, denyList) : new NetworkStatisticsConfig();

        // When no module is enabled, the SDK as a whole reports disabled.
        if (!videoModule.isEnabled()
                && !bannerModule.isEnabled()
                && !interstitialModule.isEnabled()
                && !playerModule.isEnabled()
                && !viewModule.isEnabled()
                && !exoModule.isEnabled()
                && !trackingModule.isEnabled()
                && !reportModule.isEnabled()
                && !networkModule.isEnabled()
                && !timerModule.isEnabled()
                && !verifyModule.isEnabled()) {
            sdkEnabled = false;
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    String[] getUsTerritoryCodes() {
        // Upper-case codes are matched against country codes after toUpperCase(Locale.US).
        return new String[] {"US", "USA", "840", "VI", "VIR", "850", "PR", "PRI", "630", "UM", "UMI", "581", "AS", "ASM", "016", "GU", "GUM", "316", "MP", "MNP", "580"};
    }

    /**
     * An empty country list returns true, because no code can fail the check.
     */
    private boolean isInUsTerritories() {
        List<String> countries = AdvertUtils.getCountryCodes();
        List<String> usTerritories = Arrays.asList(getUsTerritoryCodes());
        for (String country : countries) {
            if (!usTerritories.contains(country.toUpperCase(Locale.US))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Modules are checked in field order and the first instance of the class wins. Null is
     * returned for no match, and the cast to T is not checked.
     */
    @SuppressWarnings("unchecked")
    public <T extends PrefixFilter> T getModule(@NonNull Class<?> clazz) {
        if (clazz.isInstance(videoModule)) return (T) videoModule;
        if (clazz.isInstance(bannerModule)) return (T) bannerModule;
        if (clazz.isInstance(interstitialModule)) return (T) interstitialModule;
        if (clazz.isInstance(playerModule)) return (T) playerModule;
        if (clazz.isInstance(viewModule)) return (T) viewModule;
        if (clazz.isInstance(exoModule)) return (T) exoModule;
        if (clazz.isInstance(trackingModule)) return (T) trackingModule;
        if (clazz.isInstance(reportModule)) return (T) reportModule;
        if (clazz.isInstance(networkModule)) return (T) networkModule;
        if (clazz.isInstance(timerModule)) return (T) timerModule;
        if (clazz.isInstance(verifyModule)) return (T) verifyModule;
        return null;
    }

    public boolean isEnabled() {
        return sdkEnabled;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public long getDeliveryInterval() {
        return deliveryInterval;
    }

    public long getDeliveryRetryInterval() {
        return deliveryRetryInterval;
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public long getMaxPayloadSize() {
        return maxPayloadSize;
    }

    public long getBackgroundDelay() {
        return backgroundDelay;
    }

    public int getCompressionMode() {
        return compressionMode;
    }

    public boolean isProxyData() {
        return proxyData;
    }

    public boolean isAlarmManagerEnabled() {
        return alarmManagerEnabled;
    }

    public boolean isJobSchedulerEnabled() {
        return jobSchedulerEnabled;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SdkSettings that = (SdkSettings) o;

        if (deliveryInterval != that.deliveryInterval) return false;
        if (deliveryRetryInterval != that.deliveryRetryInterval) return false;
        if (maxAttempts != that.maxAttempts) return false;
        if (maxPayloadSize != that.maxPayloadSize) return false;
        if (backgroundDelay != that.backgroundDelay) return false;
        if (compressionMode != that.compressionMode) return false;
        if (proxyData != that.proxyData) return false;
        if (sdkEnabled != that.sdkEnabled) return false;
        if (alarmManagerEnabled != that.alarmManagerEnabled) return false;
        if (jobSchedulerEnabled != that.jobSchedulerEnabled) return false;
        // The transient modules are compared as well, so two settings objects built from the same
        // config are equal only if their modules are equal.
        if (endpoint != null ? !endpoint.equals(that.endpoint) : that.endpoint != null) return false;
        if (videoModule != null ? !videoModule.equals(that.videoModule) : that.videoModule != null) return false;
        if (bannerModule != null ? !bannerModule.equals(that.bannerModule) : that.bannerModule != null) return false;
        if (interstitialModule != null ? !interstitialModule.equals(that.interstitialModule) : that.interstitialModule != null) return false;
        if (playerModule != null ? !playerModule.equals(that.playerModule) : that.playerModule != null) return false;
        if (viewModule != null ? !viewModule.equals(that.viewModule) : that.viewModule != null) return false;
        if (exoModule != null ? !exoModule.equals(that.exoModule) : that.exoModule != null) return false;
        if (trackingModule != null ? !trackingModule.equals(that.trackingModule) : that.trackingModule != null) return false;
        if (reportModule != null ? !reportModule.equals(that.reportModule) : that.reportModule != null) return false;
        if (networkModule != null ? !networkModule.equals(that.networkModule) : that.networkModule != null) return false;
        if (timerModule != null ? !timerModule.equals(that.timerModule) : that.timerModule != null) return false;
        return !(verifyModule != null ? !verifyModule.equals(that.verifyModule) : that.verifyModule != null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (endpoint != null ? endpoint.hashCode() : 0);
        result = 31 * result + (int) (deliveryInterval ^ (deliveryInterval >>> 32));
        result = 31 * result + (int) (deliveryRetryInterval ^ (deliveryRetryInterval >>> 32));
        result = 31 * result + maxAttempts;
        result = 31 * result + (int) (maxPayloadSize ^ (maxPayloadSize >>> 32));
        result = 31 * result + (int) (backgroundDelay ^ (backgroundDelay >>> 32));
        result = 31 * result + compressionMode;
        result = 31 * result + (proxyData ? 1 : 0);
        result = 31 * result + (sdkEnabled ? 1 : 0);
        result = 31 * result + (alarmManagerEnabled ? 1 : 0);
        result = 31 * result + (jobSchedulerEnabled ? 1 : 0);
        result = 31 * result + (videoModule != null ? videoModule.hashCode() : 0);
        result = 31 * result + (bannerModule != null ? bannerModule.hashCode() : 0);
        result = 31 * result + (interstitialModule != null ? interstitialModule.hashCode() : 0);
        result = 31 * result + (playerModule != null ? playerModule.hashCode() : 0);
        result = 31 * result + (viewModule != null ? viewModule.hashCode() : 0);
        result = 31 * result + (exoModule != null ? exoModule.hashCode() : 0);
        result = 31 * result + (trackingModule != null ? trackingModule.hashCode() : 0);
        result = 31 * result + (reportModule != null ? reportModule.hashCode() : 0);
        result = 31 * result + (networkModule != null ? networkModule.hashCode() : 0);
        result = 31 * result + (timerModule != null ? timerModule.hashCode() : 0);
        result = 31 * result + (verifyModule != null ? verifyModule.hashCode() : 0);
        return result;
    }
}
