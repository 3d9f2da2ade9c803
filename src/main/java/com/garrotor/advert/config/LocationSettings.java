package com.garrotor.advert.config;

import android.text.TextUtils;

import com.garrotor.advert.internal.AdvertUtils;
import com.garrotor.advert.location.OnOffParser;
import com.garrotor.advert.permissions.PermissionChecker;

/**
 * Location observation settings. All intervals and durations are stored in milliseconds.
 */
public abstract class LocationSettings extends KeepAwakeSettings {

    /**
     * Interval at which the SDK should attempt to observe a new location when the host application is foreground
     */
    private long foregroundInterval;

    /**
     * Interval at which the SDK should attempt to observe a new location when the host application is background
     */
    private long backgroundInterval;

    /**
     * Foreground interval during low battery state.
     */
    private long foregroundLowBatteryInterval;

    /**
     * Background interval during low battery state.
     */
    private long backgroundLowBatteryInterval;

    /**
     * Maximum duration (in milliseconds) that the SDK should attempt to observe a new location
     */
    private long duration;

    /**
     * Maximum duration (in milliseconds) that the SDK should attempt to observe a new location when observing in the foreground on a per-request basis.
     */
    private long foregroundDuration;

    /**
     * Maximum duration (in milliseconds) that the SDK should attempt to observe a new location when observing in the background on a per-request.
     */
    private long backgroundDuration;

    /**
     * The maximum horizontal accuracy accepted upon observing a new location.
     */
    private int accuracyLimit;

    /**
     * Preferred location source (gps, network or passive) for location requests made when the host application is in the foreground.
     */
    private int foregroundSource;

    /**
     * Preferred location source (gps, network or passive) for location requests made when the host application is in the background.
     */
    private int backgroundSource;

    /**
     * Stationary location (dwell) threshold.
     */
    private int dwellThreshold;

    /**
     * Limit of the Fibonacci series.
     */
    private int fibonacciLimit;

    /**
     * Permission prompt mode; 0 disables and 1 enables the prompt.
     */
    private int permissionPrompt;

    /**
     * Coarse location setting.
     */
    private int coarseLocation;

    /**
     * Boolean for if we are permitted access to Location Permission
     */
    private boolean locationPermitted;

    LocationSettings(String configString) {
        super(configString);
    }

    @Override
    void parseConfig(String configString) {
        // Set before super.parseConfig so keep_device_awake defaults to true for location
        // settings.
        keepAwakeDefault = true;

        super.parseConfig(configString);
        foregroundInterval = JsonUtils.readMinutesAsMillis(configString, "foreground", defaultForegroundInterval());
        // A default of 420000 ms is 7 minutes; the low battery defaults of 1800000 ms are 30
        // minutes.
        backgroundInterval = JsonUtils.readMinutesAsMillis(configString, "background", 420000L);
        foregroundLowBatteryInterval = JsonUtils.readMinutesAsMillis(configString, "foreground_low_batt", 1800000L);
        backgroundLowBatteryInterval = JsonUtils.readMinutesAsMillis(configString, "background_low_batt", 1800000L);

        // The value is read in seconds and scaled by 1000, so 5000 ms is a default of 5 seconds.
        // The result is capped at 15000 ms; for example, 20 becomes 15000.
        duration = JsonUtils.readLongValueScaled(configString, "duration", 5000L, 1000);
        if(duration > 15000L){
            duration = 15000L;
        }

        // A value of -1 means the key is absent or not a plain number. Only then is the scaled
        // value skipped, so a missing key stays -1 rather than a scaled default.
        foregroundDuration = JsonUtils.readDigitsLong(configString, "foreground_duration", -1L);
        if(foregroundDuration > -1L){
            foregroundDuration = JsonUtils.readLongValueScaled(configString, "foreground_duration", -1L, 1000);
            if(foregroundDuration > 15000L){
                foregroundDuration = 15000L;
            }
        }

        // Same rule as foregroundDuration: -1 when unset, otherwise seconds times 1000, capped at
        // 15000 ms.
        backgroundDuration = JsonUtils.readDigitsLong(configString, "background_duration", -1L);
        if(backgroundDuration > -1L){
            backgroundDuration = JsonUtils.readLongValueScaled(configString, "background_duration", -1L, 1000);
            if(backgroundDuration > 15000L){
                backgroundDuration = 15000L;
            }
        }
        String accuracyLimitStr = JsonUtils.readString(configString, "accuracy_limit", false, null);
        // -1 is used when the key is missing or not an integer.
        accuracyLimit = JsonUtils.parseIntOrDefault(accuracyLimitStr, -1);


        String locationSource = JsonUtils.readString(configString, "foreground_source", false, null);
        this.foregroundSource = parseSource(locationSource, 1);

        String backgroundSourceStr = JsonUtils.readString(configString, "background_source", false, null);
        this.backgroundSource = parseSource(backgroundSourceStr, 1);

        String dwellThresholdStr = JsonUtils.readString(configString, "dwell_threshold", false, null);
        dwellThreshold = JsonUtils.parseIntOrDefault(dwellThresholdStr, 50);

        String fibonacciLimitStr = JsonUtils.readString(configString, "fibonacci_limit", false, null);
        fibonacciLimit = JsonUtils.parseIntOrDefault(fibonacciLimitStr, 10);

        // The default string "unlocked" goes through OnOffParser, so the prompt mode is whatever
        // that parser gives for it.
        permissionPrompt = OnOffParser.parse(JsonUtils.readString(configString, "permission_prompt", true, "unlocked"));

        coarseLocation = JsonUtils.parseIntOrDefault(JsonUtils.readString(configString, "coarse_location", true, null), 0);

        // Read at parse time, not per call, so a permission granted later shows only after the
        // next parse.
        locationPermitted = PermissionChecker.hasLocationPermission(AdvertUtils.getAppContext());
    }
    /**
     * Maps names case-insensitively: gps to 1, network to 0, passive to 2. Empty, null or unknown
     * names give the default.
     */
    private int parseSource(String locationSource, int defaultLocation) {
        if (!TextUtils.isEmpty(locationSource)) {
            if ("gps".equalsIgnoreCase(locationSource)) {
                return 1;
            }
            if ("network".equalsIgnoreCase(locationSource)) {
                return 0;
            }
            if ("passive".equalsIgnoreCase(locationSource)) {
                return 2;
            }
        }
        return defaultLocation;
    }
    abstract int defaultForegroundInterval();

    public long getForegroundInterval() {
        return foregroundInterval;
    }

    public long getBackgroundInterval() {
        return backgroundInterval;
    }

    public long getForegroundLowBatteryInterval() {
        return foregroundLowBatteryInterval;
    }

    public long getBackgroundLowBatteryInterval() {
        return backgroundLowBatteryInterval;
    }

    public long getDuration() {
        return duration;
    }

    public long getForegroundDuration() {
        return foregroundDuration;
    }

    public long getBackgroundDuration() {
        return backgroundDuration;
    }

    public int getAccuracyLimit() {
        return accuracyLimit;
    }

    public int getForegroundSource() {
        return foregroundSource;
    }

    public int getBackgroundSource() {
        return backgroundSource;
    }

    public int getDwellThreshold() {
        return dwellThreshold;
    }

    public int getFibonacciLimit() {
        return fibonacciLimit;
    }

    /**
     * Modes other than 0 and 1 make both isPromptDisabled and isPromptEnabled false.
     */
    public boolean isPromptDisabled() {
        return permissionPrompt == 0;
    }

    public boolean isPromptEnabled() {
        return permissionPrompt == 1;
    }

    public int getCoarseLocation() {
        return coarseLocation;
    }

    public boolean isLocationPermitted() {
        return locationPermitted;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        LocationSettings that = (LocationSettings) o;

        if (foregroundInterval != that.foregroundInterval) return false;
        if (backgroundInterval != that.backgroundInterval) return false;
        if (foregroundLowBatteryInterval != that.foregroundLowBatteryInterval) return false;
        if (backgroundLowBatteryInterval != that.backgroundLowBatteryInterval) return false;
        if (duration != that.duration) return false;
        if (foregroundDuration != that.foregroundDuration) return false;
        if (backgroundDuration != that.backgroundDuration) return false;
        if (accuracyLimit != that.accuracyLimit) return false;
        if (foregroundSource != that.foregroundSource) return false;
        if (backgroundSource != that.backgroundSource) return false;
        if (dwellThreshold != that.dwellThreshold) return false;
        if (fibonacciLimit != that.fibonacciLimit) return false;
        if (coarseLocation != that.coarseLocation) return false;
        if (locationPermitted != that.locationPermitted) return false;
        return permissionPrompt == that.permissionPrompt;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (int) (foregroundInterval ^ (foregroundInterval >>> 32));
        result = 31 * result + (int) (backgroundInterval ^ (backgroundInterval >>> 32));
        result = 31 * result + (int) (foregroundLowBatteryInterval ^ (foregroundLowBatteryInterval >>> 32));
        result = 31 * result + (int) (backgroundLowBatteryInterval ^ (backgroundLowBatteryInterval >>> 32));
        result = 31 * result + (int) (duration ^ (duration >>> 32));
        result = 31 * result + (int) (foregroundDuration ^ (foregroundDuration >>> 32));
        result = 31 * result + (int) (backgroundDuration ^ (backgroundDuration >>> 32));
        result = 31 * result + accuracyLimit;
        result = 31 * result + foregroundSource;
        result = 31 * result + backgroundSource;
        result = 31 * result + dwellThreshold;
        result = 31 * result + fibonacciLimit;
        result = 31 * result + coarseLocation;
        result = 31 * result + (locationPermitted ? 1 : 0);
        result = 31 * result + permissionPrompt;
        return result;
    }
}
