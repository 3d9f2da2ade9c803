/*
 * Builds the application-details report: collect() fills a ReportPayload with facts about the host
 * app and returns it as JSON nested under application.details. Every item except the timestamp is
 * gated by a boolean in AppSettings, and a disabled item stays null so ReportPayload leaves its
 * key out. Extra SDKs are detected by reflection from "name:type:value" entries in the fetched
 * settings, and declared permissions are shortened by prefix. ReportUploader also calls the static
 * getAppVersionInfo for its URL, so the report and the URL carry the same version string.
 */
package com.garrotor.advert.report;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.R;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.config.AppSettings;
import com.garrotor.advert.internal.AdvertUtils;
import com.garrotor.advert.permissions.PermissionChecker;
import com.garrotor.advert.settings.AdSdkRegistry;
import com.garrotor.advert.settings.AnalyticsSettings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Collects basic application properties such as application version,
 * SDK version, target API level, supported languages
 */
class AppInfoCollector extends CollectorBase<AppSettings> {

    AppInfoCollector(Context context, AppSettings settings) {
        super(context, settings);
    }

    @Override
    String collect() throws Exception {
        ReportPayload payload = new ReportPayload();
        // The payload already holds the current time in seconds. A positive timestamp from the
        // SDK's analytics settings replaces it, while a missing registry, missing settings or a
        // zero value keeps the default.
        AdSdkRegistry sdkState = SdkReflector.getSdkState(context);

        if (sdkState != null) {
            AnalyticsSettings aSettings = sdkState.createAnalyticsSettings(context);
            if (aSettings != null) {
                long timestamp = aSettings.getTimestamp();
                if (timestamp > 0) {
                    payload.timestamp = String.valueOf(timestamp);
                }
            }
        }

        payload.name = settings.getName() ? getAppName() : null;

        // Without ApplicationInfo both API levels stay null and are left out, even when they are
        // enabled.
        ApplicationInfo appInfo = context.getApplicationInfo();
        if (appInfo != null) {
            payload.targetApiLevel = settings.getTargetAPILevel() ? getTargetSdkVersion(appInfo) : null;
            payload.minApiLevel = settings.getMinAPILevel() ? getMinSdkVersion(appInfo) : null;
        }

        if (settings.getAppVersion()) {
            String appVersion = getAppVersionInfo(context);
            if (!AdvertUtils.isBlank(appVersion)) {
                payload.appVersion = appVersion;
            }
        }

        payload.sdkVersion = settings.getSdkVersion() ? VerveAdSDK.sdkVersion() : null;

        // Sent as the string "1" or "0", not as a JSON boolean.
        payload.insecureTrafficAllowed = settings.getInsecureTrafficAllowed()
                ? (AdvertUtils.isCleartextTrafficPermitted() ? "1" : "0")
                : null;

        if (settings.getProgLanguages()) {
            payload.progLanguages = getProgLanguages();
        }

        payload.googlePlayServicesVersion = settings.getGooglePlayServicesVersion() ? getPlayServicesVersion() : null;

        // Left null when disabled, so the key is omitted. When enabled, a missing or empty
        // settings list still yields an empty array.
        List<String> result = null;
        if (settings.getAdditionalSDKs()) {
            result = new ArrayList<>();
            List<String> additionalSdks = SdkReflector.getSdkComponents().getAnalyticsApplicationDetailsSettings().getAdditionalSdks();
            if (additionalSdks != null && !additionalSdks.isEmpty()) {
                for (String sdk : additionalSdks) {
                    // Entries that cannot be resolved come back null or blank and are skipped, so
                    // the list holds only "name:version" strings.
                    String parsedSdk = parseAdditionalSdk(sdk);
                    if (!AdvertUtils.isBlank(parsedSdk)) {
                        result.add(parsedSdk);
                    }
                }
            }
        }
        payload.additionalSdks = result;

        if (settings.getPermissions()) {
            payload.permissions = new ArrayList<>();
            List<String> permissions = PermissionChecker.getDeclaredPermissions(context);
            // Shortens "android.permission.INTERNET" to "INTERNET" and, for package my.app,
            // "my.app.permission.PUSH" to "PUSH". The platform prefix is tested first, and any
            // other name is kept whole.
            String appPermissionPrefix = context.getPackageName() + ".permission.";
            for (String permission : permissions) {
                String permValue;
                if (permission.startsWith("android.permission.")) {
                    permValue = stripPrefix(permission, "android.permission.");
                } else if (permission.startsWith(appPermissionPrefix)) {
                    permValue = stripPrefix(permission, appPermissionPrefix);
                } else {
                    permValue = permission;
                }
                payload.permissions.add(permValue);
            }
        }

        // Result shape is {"application":{"details":{...}}}.
        JSONObject root = new JSONObject();
        JSONObject application = new JSONObject();
        application.put("details", payload.toJson());
        root.put("application", application);
        return root.toString();
    }

    /**
     * Removes the prefix when value starts with it.
     */
    private String stripPrefix(@NonNull String value, @NonNull String prefix) {
        return value.startsWith(prefix) ? value.substring(prefix.length()) : value;
    }

    /**
     * Falls back to "N/A" rather than null, so an enabled name is always present.
     */
    private String getAppName() {
        String appName = AdvertUtils.getAppName(context);
        return AdvertUtils.isBlank(appName) ? "N/A" : appName;
    }

    private String getTargetSdkVersion(ApplicationInfo applicationInfo) {
        try {
            return String.valueOf(applicationInfo.targetSdkVersion);
        } catch (Throwable th) {
            return "N/A";
        }
    }

    /**
     * ApplicationInfo.minSdkVersion exists only from API 24, so older devices report "N/A".
     */
    private String getMinSdkVersion(ApplicationInfo applicationInfo) {
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                return String.valueOf(applicationInfo.minSdkVersion);
            } catch (Throwable th) {
                return "N/A";
            }
        } else {
            return "N/A";
        }
    }

    /**
     * Returns "versionName:versionCode", e.g. "2.1.0:37". A missing or blank name gives "N/A:37"
     * and a negative code gives "2.1.0:N/A". It is static so ReportUploader can call it without a
     * collector, and synchronized, so calls are serialized.
     */
    @NonNull
    static synchronized String getAppVersionInfo(Context context) {
        String nativeAppVersion = null; // ~version from AndroidManifest.xml
        try {
            nativeAppVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
            // ignored exception
        }
        String nativeVersion = AdvertUtils.isBlank(nativeAppVersion) ? "N/A" : nativeAppVersion;
        int versionCode = AdvertUtils.getVersionCode(context);
        return nativeVersion + ":" + (versionCode > -1 ? versionCode : "N/A");
    }

    /**
     * Reads the integer resource google_play_services_version; if the resource cannot be read, the
     * value stays "N/A".
     */
    @NonNull
    private String getPlayServicesVersion() {
        String gmsVersion = "N/A";
        try {
            gmsVersion = String.valueOf(context.getResources().getInteger(R.integer.google_play_services_version));
        } catch (Throwable th) {
            // just ignore exception
        }
        return gmsVersion;
    }

    /**
     * Class.forName also initializes the class, and any Throwable, including linkage errors,
     * counts as absent.
     */
    private boolean isClassPresent(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * Splits at the last dot, so "a.b.Build.VERSION_NAME" gives ["a.b.Build", "VERSION_NAME"]. A
     * name without a dot throws StringIndexOutOfBoundsException, which the callers catch.
     */
    private String[] splitClassName(String cls) {
        int i = cls.lastIndexOf('.');
        String clazz = cls.substring(i + 1);
        String pkg = cls.substring(0, i);
        return new String[] { pkg, clazz };
    }

    /**
     * Calls a no-argument method named by "pkg.Class.method" and formats the result as
     * "sdk:version". An unsplittable spec or an unloadable class gives null. A missing method, a
     * failing call, a non-String result or a blank version gives "sdk:N/A".
     */
    @Nullable
    private String resolveStaticMethod(String sdk, String method) {
        Class clss;
        String methodName;
        String res = null;

        try {
            String[] parts = splitClassName(method);
            methodName = parts[1];
            clss = Class.forName(parts[0]);
        } catch (Throwable th) {
            return res;
        }

        try {
            Method staticMethod = clss.getDeclaredMethod(methodName);
            staticMethod.setAccessible(true);
            String version = (String) staticMethod.invoke(clss);
            res = sdk + ":" + (AdvertUtils.isBlank(version) ? "N/A" : version);
        } catch (Throwable ignored) {
            res = sdk + ":N/A";
        }
        return res;
    }

    /**
     * Same contract as resolveStaticMethod, but reads a static field. For example, "Foo" with
     * "a.b.BuildConfig.VERSION_NAME" holding "3.2" gives "Foo:3.2".
     */
    @Nullable
    private String resolveStaticField(String sdk, String field) {
        Class clss;
        String fieldName;
        String res = null;

        try {
            String[] parts = splitClassName(field);
            fieldName = parts[1];
            clss = Class.forName(parts[0]);
        } catch (Throwable th) {
            return res;
        }

        try {
            Field staticField = clss.getDeclaredField(fieldName);
            staticField.setAccessible(true);
            String version = (String) staticField.get(null);
            res = sdk + ":" + (AdvertUtils.isBlank(version) ? "N/A" : version);
        } catch (Throwable ignored) {
            // just ignore exception
            res = sdk + ":N/A";
        }
        return res;
    }

    /**
     * Expects exactly three colon-separated parts, "name:type:value", with the type matched
     * case-insensitively. Any other count, including a value that itself contains a colon, returns
     * null. For "class" the result is "name:N/A" when the class loads and null otherwise; "method"
     * and "field" use the resolvers, and an unknown type yields null.
     */
    @Nullable
    private String parseAdditionalSdk(String additionalSDK) {
        String[] array = additionalSDK.split(":");
        String id = null;
        if (array.length == 3) {
            String type = array[1];
            String value = array[2];
            String fallback = null;

            if ("class".equalsIgnoreCase(type)) {
                if (isClassPresent(value)) {
                    fallback = array[0] + ":N/A";
                }
            } else if ("method".equalsIgnoreCase(type)) {
                id = resolveStaticMethod(array[0], value);
            } else if ("field".equalsIgnoreCase(type)) {
                id = resolveStaticField(array[0], value);
            }

            // Only the class branch sets a fallback, and there id is still null, so this step is
            // what returns "name:N/A" for it.
            if (AdvertUtils.isBlank(id)) {
                id = fallback;
            }
        }
        return id;
    }

    private boolean isKotlinPresent() {
        return isClassPresent("kotlin.KotlinVersion");
    }

    /**
     * "Java" is always listed; "Kotlin" is added when kotlin.KotlinVersion can be loaded.
     */
    private List<String> getProgLanguages() {
        List<String> langs = new ArrayList<>();
        langs.add("Java");
        if (isKotlinPresent()) {
            langs.add("Kotlin");
        }
        return langs;
    }
}
