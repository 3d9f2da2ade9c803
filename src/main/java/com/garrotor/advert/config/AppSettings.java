/*
 * Decides which top-level app fields may be reported by matching include and exclude filter lists
 * against a fixed set of ten known keys rather than a name prefix. The PrefixFilter constructor
 * calls the overridden load, which keeps only known keys. It then calls initFlags only when at
 * least one key is left, and initFlags turns each key into the boolean its getter returns. A
 * non-empty include list decides alone, while an exclude list only trims the default key set.
 */
package com.garrotor.advert.config;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppSettings extends PrefixFilter {
    /**
     * None of the flag fields has an initializer, so the values initFlags writes while the
     * PrefixFilter constructor runs are not reset when this class's construction continues; adding
     * an initializer such as = false would overwrite them.
     */
    private boolean name;
    private boolean appVersion;
    private boolean sdkVersion;
    private boolean additionalSDKs;
    private boolean insecureTrafficAllowed;
    private boolean googlePlayServicesVersion;
    private boolean targetAPILevel;
    private boolean minAPILevel;
    private boolean permissions;
    private boolean progLanguages;

    AppSettings() {
        super();
    }

    AppSettings(List<String> configIncludeFilter, List<String> configExcludeFilter) {
        super(configIncludeFilter, configExcludeFilter);
    }

    @Override
    String getPrefix() {
        // The prefix is never used for matching here, because load is overridden and skips the
        // prefix checks in PrefixFilter.load.
        return "";
    }

    private List<String> defaultKeys() {
        // Arrays.asList returns a fixed-size list, which is why load copies it before removing
        // exclusions.
        return Arrays.asList("name", "appVersion", "sdkVersion", "additionalSDKs", "insecureTrafficAllowed", "googlePlayServicesVersion", "targetAPILevel", "minAPILevel", "permissions", "progLanguages");
    }

    // keeps only the known keys; returns null for an empty filter list
    private List<String> filterKnownKeys(@NonNull List<String> filters) {
        final List<String> defKeys = defaultKeys();
        List<String> ret = null;

        for (String s : filters) {
            if (ret == null) {
                ret = new ArrayList<>();
            }

            // Names outside the ten known keys are dropped, so ["name", "foo"] gives ["name"] and
            // ["foo"] gives an empty, non-null list.
            if (defKeys.contains(s)) {
                ret.add(s);
            }
        }

        return ret;
    }

    @Override
    protected void load(List<String> configIncludeFilter, List<String> configExcludeFilter) {
        // default to enabled if no filter set
        enabled = configIncludeFilter == null || configIncludeFilter.isEmpty();

        if (configExcludeFilter != null) {
            // An empty exclude list yields null here, which isIncluded treats as no exclusions.
            excluded = filterKnownKeys(configExcludeFilter);
        }

        if (configIncludeFilter != null && !configIncludeFilter.isEmpty()) {
            // With an include filter the excludes are not subtracted, so a key named in both lists
            // stays included.
            included = filterKnownKeys(configIncludeFilter);
        } else {
            // build full list of keys if there is none
            included = defaultKeys();
            // filter out exclusions
            if (excluded != null && !excluded.isEmpty()){
                // Copy first, because removeAll on the fixed-size default list would throw
                // UnsupportedOperationException; for example, excluding ["permissions"] leaves
                // nine keys.
                included = new ArrayList<>(included);
                included.removeAll(excluded);
            }
        }

        // enabled only if any key is left
        enabled = included.size() > 0;
    }

    @Override
    protected boolean isIncluded(String key) {
        // After load, included is non-null on both branches, so the result is plain membership in
        // included; the exclude branch applies only while included is still null.
        return included != null && included.contains(key) ||
                included == null && excluded != null && !excluded.contains(key);
    }

    @Override
    void initFlags() {
        name = isIncluded("name");
        appVersion = isIncluded("appVersion");
        sdkVersion = isIncluded("sdkVersion");
        additionalSDKs = isIncluded("additionalSDKs");
        insecureTrafficAllowed = isIncluded("insecureTrafficAllowed");
        googlePlayServicesVersion = isIncluded("googlePlayServicesVersion");
        targetAPILevel = isIncluded("targetAPILevel");
        minAPILevel = isIncluded("minAPILevel");
        permissions = isIncluded("permissions");
        progLanguages = isIncluded("progLanguages");
    }

    public boolean getName() {
        return name;
    }

    public boolean getAppVersion() {
        return appVersion;
    }

    public boolean getSdkVersion() {
        return sdkVersion;
    }

    public boolean getAdditionalSDKs() {
        return additionalSDKs;
    }

    public boolean getInsecureTrafficAllowed() {
        return insecureTrafficAllowed;
    }

    public boolean getGooglePlayServicesVersion() {
        return googlePlayServicesVersion;
    }

    public boolean getTargetAPILevel() {
        return targetAPILevel;
    }

    public boolean getMinAPILevel() {
        return minAPILevel;
    }

    public boolean getPermissions() {
        return permissions;
    }

    public boolean getProgLanguages() {
        return progLanguages;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        AppSettings that = (AppSettings) o;

        if (name != that.name) return false;
        if (appVersion != that.appVersion) return false;
        if (sdkVersion != that.sdkVersion) return false;
        if (additionalSDKs != that.additionalSDKs) return false;
        if (insecureTrafficAllowed != that.insecureTrafficAllowed) return false;
        if (googlePlayServicesVersion != that.googlePlayServicesVersion) return false;
        if (targetAPILevel != that.targetAPILevel) return false;
        if (minAPILevel != that.minAPILevel) return false;
        if (permissions != that.permissions) return false;
        return progLanguages == that.progLanguages;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (name ? 1 : 0);
        result = 31 * result + (appVersion ? 1 : 0);
        result = 31 * result + (sdkVersion ? 1 : 0);
        result = 31 * result + (additionalSDKs ? 1 : 0);
        result = 31 * result + (insecureTrafficAllowed ? 1 : 0);
        result = 31 * result + (googlePlayServicesVersion ? 1 : 0);
        result = 31 * result + (targetAPILevel ? 1 : 0);
        result = 31 * result + (minAPILevel ? 1 : 0);
        result = 31 * result + (permissions ? 1 : 0);
        result = 31 * result + (progLanguages ? 1 : 0);
        return result;
    }
}
