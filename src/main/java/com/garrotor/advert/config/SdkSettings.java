/*
 * Parses the top-level SDK JSON into delivery timing, a retry count, a payload limit, compression,
 * proxy and scheduler flags, an endpoint, and eleven per-module objects. The inherited parse runs
 * first, and parseExtra fills the allow and deny lists from "include" and "exclude". parseConfig
 * passes those lists to every module constructor when the SDK is enabled. The default for
 * "enabled" depends on whether every device country code is a US territory code, and the SDK is
 * switched off again if allowAll is set or no module ends up enabled. getModule finds modules by
 * class, and equals and hashCode cover every parsed field and module.
 */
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
     * True only when the "enabled" key (or its territory-based default) is set, allowAll is false,
     * and at least one module reports itself enabled.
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
     * Each module field is replaced on every parseConfig call; transient keeps the modules out of
     * Java serialization, while equals and hashCode still include them.
     */
    public transient BatteryStatusSettings batteryModule;

    public transient LocationConfig locationModule;

    public transient HeadingConfig headingModule;

    public transient SettingsConfig settingsModule;

    public transient DeviceSettings deviceModule;

    public transient DemographicsSettings demographicsModule;

    public transient ProcessesConfig processesModule;

    public transient SessionsConfig sessionsModule;

    public transient ApplicationDetailsSettings applicationDetailsModule;

    public transient IntegrationDetailsConfig integrationDetailsModule;

    public transient NetworkStatisticsConfig networkStatisticsModule;

    /**
     * Initializes new instance of {@link SdkSettings} class and parses default configuration
     *
     * @param defaultConfig default configuration
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public SdkSettings(String defaultConfig) {
        // Parsing happens inside BaseSettings' constructor during this call, so instance field
        // initializers must not be added here, because they would run afterwards and overwrite
        // parsed values.
        super(defaultConfig);
    }

    @Override
    void parseExtra(String config) {
        this.allowList = JsonUtils.readStringList(config, "include", false, new String[0]);
        this.denyList = JsonUtils.readStringList(config, "exclude", false, new String[0]);
    }

    @Override
    void parseConfig(String config) {
        super.parseConfig(config);

        // With no "enabled" key, the SDK defaults to on only when isInUsTerritories() is true; a
        // true allowAll then overrides this to off.
        sdkEnabled = JsonUtils.readBoolean(config, "enabled", isInUsTerritories()) && !allowAll;

        endpoint = AdvertUtils.nullIfEmpty(JsonUtils.readString(config, "endpoint", false, DEFAULT_ENDPOINT));
        if (endpoint != null) {
            char lastChar = endpoint.charAt(endpoint.length() - 1);
            if (lastChar != '/') {
                endpoint = endpoint + "/";
            }
        }
        // The defaults are in milliseconds: 6 * 60 * 60 * 1000 = 21,600,000 (six hours) between
        // deliveries and 2 * 60 * 60 * 1000 = 7,200,000 (two hours) between retries.
        deliveryInterval = JsonUtils.readMinutesAsMillis(config, "delivery_interval", 6 * 60 * 60 * 1000);
        deliveryRetryInterval = JsonUtils.readMinutesAsMillis(config, "delivery_retry_interval", 2 * 60 * 60 * 1000);
        // A missing key gives null, which falls back to 25. Math.abs turns a negative value
        // positive, so "-3" gives 3, but Integer.MIN_VALUE stays negative under Math.abs.
        maxAttempts = Math.abs(JsonUtils.parseIntOrDefault(JsonUtils.readString(config, "max_attempts", false, null), 25));
        // The default payload limit is 1000 * 1000 = 1,000,000, read with 1000 as the last
        // argument to readLongValue.
        maxPayloadSize = JsonUtils.readLongValue(config, "max_payload_size", 1000 * 1000, 1000);
        // The default is 30 * 1000 = 30,000 ms, which is thirty seconds.
        backgroundDelay = JsonUtils.readMinutesAsMillis(config, "background_delay", 30 * 1000);
        // Only the exact string "none" gives 0; an absent key or any other value gives 1.
        String compression = JsonUtils.readString(config, "compression", false, null);
        if ("none".equals(compression)) {
            compressionMode = 0;
        } else {
            compressionMode = 1;
        }
        proxyData = JsonUtils.readBoolean(config, "proxy_data", false);
        alarmManagerEnabled = JsonUtils.readBoolean(config, "alarm_manager", true);
        jobSchedulerEnabled = JsonUtils.readBoolean(config, "job_scheduler", true);

        // Each module gets the shared allow and deny lists only when the SDK is enabled; otherwise
        // its no-argument constructor is used. A new module must be added here, to the
        // all-disabled check, to getModule, and to equals and hashCode.
        batteryModule = sdkEnabled ? new BatteryStatusSettings(allowList, denyList) : new BatteryStatusSettings();
        locationModule = sdkEnabled ? new LocationConfig(allowList, denyList) : new LocationConfig();
        headingModule = sdkEnabled ? new HeadingConfig(allowList, denyList) : new HeadingConfig();
        settingsModule = sdkEnabled ? new SettingsConfig(allowList, denyList) : new SettingsConfig();
        deviceModule = sdkEnabled ? new DeviceSettings(allowList, denyList) : new DeviceSettings();
        demographicsModule = sdkEnabled ? new DemographicsSettings(allowList, denyList) : new DemographicsSettings();
        processesModule = sdkEnabled ? new ProcessesConfig(allowList, denyList) : new ProcessesConfig();
        sessionsModule = sdkEnabled ? new SessionsConfig(allowList, denyList) : new SessionsConfig();
        applicationDetailsModule = sdkEnabled ? new ApplicationDetailsSettings(allowList, denyList) : new ApplicationDetailsSettings();
        integrationDetailsModule = sdkEnabled ? new IntegrationDetailsConfig(allowList, denyList) : new IntegrationDetailsConfig();
        networkStatisticsModule = sdkEnabled ? new NetworkStatisticsConfig(allowList, denyList) : new NetworkStatisticsConfig();

        // If every module reports itself disabled, the whole SDK is turned off, even when the key
        // said enabled.
        if (!batteryModule.isEnabled()
                && !locationModule.isEnabled()
                && !headingModule.isEnabled()
                && !settingsModule.isEnabled()
                && !deviceModule.isEnabled()
                && !demographicsModule.isEnabled()
                && !processesModule.isEnabled()
                && !sessionsModule.isEnabled()
                && !applicationDetailsModule.isEnabled()
                && !integrationDetailsModule.isEnabled()
                && !networkStatisticsModule.isEnabled()) {
            sdkEnabled = false;
        }
    }

    /**
     * Returns a new array on each call; lookups against it are exact string matches.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    String[] getUsTerritoryCodes() {
        return new String[] {"US", "USA", "840", "VI", "VIR", "850", "PR", "PRI", "630", "UM", "UMI", "581", "AS", "ASM", "016", "GU", "GUM", "316", "MP", "MNP", "580"};
    }

    private boolean isInUsTerritories() {
        // Every device country code, upper-cased with Locale.US, must appear in the territory
        // list. A single code outside it returns false, and an empty country list returns true.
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
     * Returns the first module, in field order, that is an instance of clazz, or null when none
     * match, so a type shared by several modules matches the earliest such field. The cast is
     * unchecked, so a T that does not fit the module found fails with ClassCastException at the
     * caller.
     */
    @SuppressWarnings("unchecked")
    public <T extends PrefixFilter> T getModule(@NonNull Class<?> clazz) {
        if (clazz.isInstance(batteryModule)) return (T) batteryModule;
        if (clazz.isInstance(locationModule)) return (T) locationModule;
        if (clazz.isInstance(headingModule)) return (T) headingModule;
        if (clazz.isInstance(settingsModule)) return (T) settingsModule;
        if (clazz.isInstance(deviceModule)) return (T) deviceModule;
        if (clazz.isInstance(demographicsModule)) return (T) demographicsModule;
        if (clazz.isInstance(processesModule)) return (T) processesModule;
        if (clazz.isInstance(sessionsModule)) return (T) sessionsModule;
        if (clazz.isInstance(applicationDetailsModule)) return (T) applicationDetailsModule;
        if (clazz.isInstance(integrationDetailsModule)) return (T) integrationDetailsModule;
        if (clazz.isInstance(networkStatisticsModule)) return (T) networkStatisticsModule;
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

    /**
     * Requires the superclass state to match first, then compares every scalar field, the
     * endpoint, and all eleven modules, with null-safe checks for the object fields.
     */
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
        if (endpoint != null ? !endpoint.equals(that.endpoint) : that.endpoint != null) return false;
        if (batteryModule != null ? !batteryModule.equals(that.batteryModule) : that.batteryModule != null) return false;
        if (locationModule != null ? !locationModule.equals(that.locationModule) : that.locationModule != null) return false;
        if (headingModule != null ? !headingModule.equals(that.headingModule) : that.headingModule != null) return false;
        if (settingsModule != null ? !settingsModule.equals(that.settingsModule) : that.settingsModule != null) return false;
        if (deviceModule != null ? !deviceModule.equals(that.deviceModule) : that.deviceModule != null) return false;
        if (demographicsModule != null ? !demographicsModule.equals(that.demographicsModule) : that.demographicsModule != null) return false;
        if (processesModule != null ? !processesModule.equals(that.processesModule) : that.processesModule != null) return false;
        if (sessionsModule != null ? !sessionsModule.equals(that.sessionsModule) : that.sessionsModule != null) return false;
        if (applicationDetailsModule != null ? !applicationDetailsModule.equals(that.applicationDetailsModule) : that.applicationDetailsModule != null) return false;
        if (integrationDetailsModule != null ? !integrationDetailsModule.equals(that.integrationDetailsModule) : that.integrationDetailsModule != null) return false;
        return !(networkStatisticsModule != null ? !networkStatisticsModule.equals(that.networkStatisticsModule) : that.networkStatisticsModule != null);
    }

    /**
     * Each long field is folded with (int) (x ^ (x >>> 32)) so both halves affect the hash; the
     * same fields that equals compares are combined with the 31 multiplier.
     */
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
        result = 31 * result + (batteryModule != null ? batteryModule.hashCode() : 0);
        result = 31 * result + (locationModule != null ? locationModule.hashCode() : 0);
        result = 31 * result + (headingModule != null ? headingModule.hashCode() : 0);
        result = 31 * result + (settingsModule != null ? settingsModule.hashCode() : 0);
        result = 31 * result + (deviceModule != null ? deviceModule.hashCode() : 0);
        result = 31 * result + (demographicsModule != null ? demographicsModule.hashCode() : 0);
        result = 31 * result + (processesModule != null ? processesModule.hashCode() : 0);
        result = 31 * result + (sessionsModule != null ? sessionsModule.hashCode() : 0);
        result = 31 * result + (applicationDetailsModule != null ? applicationDetailsModule.hashCode() : 0);
        result = 31 * result + (integrationDetailsModule != null ? integrationDetailsModule.hashCode() : 0);
        result = 31 * result + (networkStatisticsModule != null ? networkStatisticsModule.hashCode() : 0);
        return result;
    }
}
