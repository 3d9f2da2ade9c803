/*
 * Reads typed values out of JSON text for the config classes and records problems found while
 * validating settings. The read methods reparse the raw string on every call with toJsonObject,
 * look the key up with findString or findArray (exact name first, then ignoring case) and fall
 * back to a caller default when parsing, lookup or conversion fails. Numeric readers hand the text
 * to parseScaledDuration, which scales the number by a unit word or a default multiplier. The
 * validation helpers take parsed objects and append messages to a ValidationResult's errors,
 * warnings and unknown-key map.
 */
package com.garrotor.advert.config;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers to parse JSON settings and validate them
 */
class JsonUtils {

    /**
     * Returns defVal only for null or empty input; other text is decided by its first meaningful
     * character: y, t or a nonzero digit gives true, anything else false. So "Yes" and "true" give
     * true, while "no" and "off" give false rather than defVal.
     */
    @VisibleForTesting
    static boolean parseBoolean(@Nullable String value, boolean defVal) {
        if (TextUtils.isEmpty(value)) {
            return defVal;
        }

        boolean b = false;
        value = value.trim().toLowerCase(Locale.getDefault());
        char ch = value.charAt(0);
        int len = value.length();
        // signed number: skip the sign and leading zeros
        if (len > 1 && (ch == '+' || ch == '-')) {
            // After this loop ch is the first character that is not 0, or the final 0 when only
            // zeros follow the sign: "-007" ends on 7 and gives true, "+000" ends on 0 and gives
            // false, and a lone "-" skips the loop and gives false.
            for (int i = 1; i < len; i++) {
                ch = value.charAt(i);
                if (ch != '0')
                    break;
            }
        }

        if (ch == 'y' || ch == 't' || (ch != '0' && Character.isDigit(ch))) {
            b = true;
        }

        return b;
    }

    /**
     * Passes the raw string without lowercasing, since parseBoolean trims and lowercases it; a
     * missing key yields null and therefore defVal.
     */
    static boolean readBoolean(String json, String key, boolean defVal) {
        String value = readString(json, key, false, null);
        return parseBoolean(value, defVal);
    }

    /**
     * When json is not a JSON object the default comes back untouched; otherwise the found value,
     * or the default when the key is absent, is trimmed and, if asked, lowercased with the device
     * locale.
     */
    @Nullable
    public static String readString(String json, String key, boolean toLowerCase, String defaultVal) {
        JSONObject jo = toJsonObject(json);
        String value = defaultVal;

        if (jo != null) {
            value = findString(jo, key, defaultVal);

            if (!TextUtils.isEmpty(value)) {
                value = value.trim();

                if (toLowerCase) {
                    value = value.toLowerCase(Locale.getDefault());
                }
            }
        }

        return value;
    }

    /**
     * Null json gives a fixed-size list over defVal, empty when no defaults were passed. A found
     * non-empty array gives a new list of its trimmed string elements, which can end up empty; a
     * missing or empty array, or text that is not a JSON object, gives defVal as a list when
     * defaults exist and null otherwise.
     */
    @Nullable
    static List<String> readStringList(@Nullable String json, String key, boolean toLowerCase, String...defVal) {
        if (json == null) {
            return Arrays.asList(defVal);
        }

        JSONObject jo = toJsonObject(json);
        List<String> list = null;
        if (jo != null) {
            JSONArray values = findArray(jo, key);
            String value;

            if (values != null && values.length() > 0) {
                list = new ArrayList<>();
                String tmp;
                for (int i = 0, size = values.length(); i < size; i++) {
                    try {
                        // Non-string elements and empty strings are skipped.
                        tmp = (String)values.get(i);
                        // A whitespace-only element passes this check and is stored as an empty
                        // string after trimming.
                        if (!TextUtils.isEmpty(tmp)) {
                            tmp = tmp.trim();

                            if (toLowerCase) {
                                value = tmp.toLowerCase(Locale.getDefault());
                            } else {
                                value = tmp;
                            }

                            list.add(value);
                        }
                    } catch (JSONException | ClassCastException e) {
                        // ignored
                    }
                }
            } else if (defVal != null && defVal.length > 0) {
                list = Arrays.asList(defVal);
            }
        } else {
            if (defVal != null && defVal.length > 0) {
                list = Arrays.asList(defVal);
            }
        }

        return list;
    }

    /**
     * The value may carry a unit word, which overrides multiplier; see parseScaledDuration.
     */
    static long readLongValue(String json, String key, long defVal, long multiplier) {
        String value = readString(json, key, false, null);
        return parseScaledDuration(value, defVal, multiplier);
    }

    /**
     * A bare number counts as minutes: "5" gives 5 × 60000 = 300000, while an explicit unit wins,
     * so "30 s" gives 30 × 1000 = 30000.
     */
    static long readMinutesAsMillis(String json, String key, long defVal) {
        return readLongValue(json, key, defVal, 60000L);
    }

    /**
     * Takes the same steps as readLongValue.
     */
    static long readLongValueScaled(String json, String key, long defVal, long multiplier) {
        String value = readString(json, key, false, null);
        return parseScaledDuration(value, defVal, multiplier);
    }

    /**
     * Keeps only digits and dots, plus a leading minus: "-12 px" gives -12, but a minus elsewhere
     * is dropped, so "1-2" reads as 12. A dot, as in "1.5", a null value or text with no digits
     * makes parseLong throw, and defValue is returned.
     */
    static long readDigitsLong(String json, String key, long defValue) {
        String value = readString(json, key, false, null);
        if (value != null) {
            // could be negative
            boolean minus = value.trim().startsWith("-");

            // keep digits and dots only
            value = value.replaceAll("[^\\d.]", "");
            if (minus) {
                value = "-" + value;
            }
        }
        try {
            defValue = Long.parseLong(value);
        } catch (NumberFormatException e) {
            // ignored
        }

        return defValue;
    }

    /**
     * Find String in JSONObject in a case-insensitive manner
     */
    @Nullable
    private static String findString(JSONObject obj, String name, String defValue) {
        String key;

        // Pass 0 accepts only the exact key and pass 1 any key equal ignoring case, so an exact
        // match wins over a differently cased one. Only string values are returned: a number,
        // boolean, object or JSON null fails the cast and is skipped, so {"k": 5} yields defValue
        // for "k".
        for (int i = 0; i < 2; i++) {
            for (Iterator<String> it = obj.keys(); it.hasNext();) {
                key = it.next();

                // first iteration: search for exact match
                if (i == 0 && key.equals(name)) {
                    try {
                        return (String)obj.get(key);
                    } catch (Exception e) {
                        // ignored
                    }
                }

                // second iteration: compare case-insensitive
                if (i > 0 && key.equalsIgnoreCase(name)) {
                    try {
                        return (String)obj.get(key);
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }
        }

        return defValue;
    }

    /**
     * Find JSON array in JSONObject in a case-insensitive manner
     */
    @Nullable
    private static JSONArray findArray(JSONObject obj, String name) {
        String key;

        // Same two passes as findString; the case-insensitive test is written first but only runs
        // on pass 1, so an exact key still wins. A value that is not an array is skipped.
        for (int i = 0; i < 2; i++) {
            for (Iterator<String> it = obj.keys(); it.hasNext();) {
                key = it.next();

                // second iteration: compare case-insensitive
                if (i > 0 && key.equalsIgnoreCase(name)) {
                    try {
                        return (JSONArray)obj.get(key);
                    } catch (Exception e) {
                        // ignored
                    }
                }

                // first iteration: search for exact match
                if (i == 0 && key.equals(name)) {
                    try {
                        return (JSONArray)obj.get(key);
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }
        }

        return null;
    }

    private static long parseLongOrDefault(String value, long defaultValue) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Multiplies only after a successful parse; text like "" or "1.5" returns defaultValue
     * unscaled.
     */
    private static long parseScaledLong(String value, long defaultValue, long defaultMultiplier) {
        try {
            return Long.parseLong(value) * defaultMultiplier;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Nothing is trimmed, so " 12" or "12 " falls back to defaultValue just like null, empty or
     * non-numeric text.
     */
    static int parseIntOrDefault(String value, int defaultValue) {
        if (!TextUtils.isEmpty(value)) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                // ignore
            }
        }

        return defaultValue;
    }

    /**
     * Matches case-sensitively, so it expects the spelling from the units array in
     * parseScaledDuration. Time units give milliseconds, with a month taken as 30 × 86400000 =
     * 2592000000; size and rate words have their own factors, e.g. "kb" gives 1000 but "kbps"
     * gives 1.
     */
    private static long unitMultiplier(String value, long defaultValue) {
        switch (value) {
            case "s":
            case "sec":
            case "secs":
            case "second":
            case "seconds":
            case "kb":
            case "kilobyte":
            case "Mbps":
            case "Mb/s":
                return 1000;

            case "m":
            case "min":
            case "mins":
            case "minute":
            case "minutes":
                return 60000;

            case "h":
            case "hour":
            case "hours":
                return 3600000;

            case "d":
            case "day":
            case "days":
                return 86400000;

            case "w":
            case "week":
            case "weeks":
                return 604800000;

            case "month":
            case "months":
                return 2592000000L;

            case "b":
            case "byte":
            case "kbps":
            case "kb/s":
                return 1;

            case "mb":
            case "megabyte":
            case "Gbps":
            case "Gb/s":
                return 1000000;
            default:
                return defaultValue;
        }
    }

    /**
     * Digit runs are removed and the trimmed leftover is compared, ignoring case, with the units
     * in array order; the first match picks the multiplier. So "3 mins" leaves "mins" and gives 3
     * × 60000 = 180000, "MB" matches "mb" (1000000) while "mbps" matches "Mbps" (1000), and "M"
     * matches "m" (minutes) before "month" is reached.
     */
    static long parseScaledDuration(String value, long defaultValue, long defaultMultiplier) {
        // accepts values like "180m", "3 mins" or "1 h"; without a known unit the default multiplier applies
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }

        final String[] units = {
            "s",        "sec",      "secs",     "second",       "seconds",
            "m",        "min",      "mins",     "minute",       "minutes",
            "h",        "hour",     "hours",
            "d",        "day",      "days",
            "w",        "week",     "weeks",
            "month",    "months",
            "b",        "byte",
            "kb",       "kilobyte",
            "mb",       "megabyte",
            "kbps",     "kb/s",
            "Mbps",     "Mb/s",
            "Gbps",     "Gb/s"
        };

        // A leftover that is not exactly a unit, such as "x" from "5 x" or "-" from "-5", matches
        // nothing and gets defaultMultiplier; the minus is then filtered out, so "-5" gives a
        // positive 5 × defaultMultiplier.
        String stripped = value.replaceAll("\\d+", "").trim();

        for (String unit : units) {
            if (stripped.equalsIgnoreCase(unit)) {
                // Dots are kept, so "1.5 h" fails parseLong and returns defaultValue, as a unit
                // without a number does.
                stripped = value.replaceAll("[^\\d.]", "");
                return parseScaledLong(stripped, defaultValue, unitMultiplier(unit, defaultMultiplier));
            }
        }

        // A bare number like "10" leaves an empty string, matches no unit and gives 10 ×
        // defaultMultiplier; text with no digits gives defaultValue.
        stripped = value.replaceAll("[^\\d.]", "");
        return parseScaledLong(stripped, defaultValue, defaultMultiplier);
    }

    /**
     * On a parse failure returns null after adding the exception message to errors, cut before the
     * first "of " wherever it appears in that message.
     */
    @Nullable
    static JSONObject parseJsonObject(@NonNull String json, @NonNull ValidationResult validation) {
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            String message = e.getMessage();
            int index = message.indexOf("of ");
            if (index > -1) {
                message = message.substring(0, index);
            }
            validation.errors.add(message.trim());
        }

        return jsonObject;
    }

    /**
     * If the key is absent or holds something other than an object, adds an error naming
     * parentName, or "Root" when it is null or empty, and returns null.
     */
    @Nullable
    static JSONObject readJsonObjectRequired(@NonNull JSONObject parentJson, @Nullable String parentName,
                                             @NonNull String key, @NonNull ValidationResult validation) {
        JSONObject jsonObject = null;
        try {
            jsonObject = parentJson.getJSONObject(key);
        } catch (JSONException e) {
            validation.errors.add((TextUtils.isEmpty(parentName) ? "Root" : parentName)
                    + " is missing an required Object: " + key);
        }

        return jsonObject;
    }

    /**
     * Swallows parse errors and returns null, also for text that is valid JSON but an array.
     */
    @Nullable
    static JSONObject toJsonObject(@NonNull String json) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
        }

        return jsonObject;
    }

    /**
     * Integer.MIN_VALUE is returned together with an error when the key is missing or cannot be
     * read as an int, so callers must treat it as a sentinel.
     */
    static int readRequiredInt(@NonNull JSONObject parentJson, @NonNull String parentName,
                               @NonNull String key, @NonNull ValidationResult validation) {
        int value = Integer.MIN_VALUE;
        try {
            value = parentJson.getInt(key);
        } catch (JSONException e) {
            validation.errors.add("Object \"" + parentName + "\" is missing a required property: \"" + key + "\".");
        }
        return value;
    }

    /**
     * optString gives an empty string for a missing key, so on failure the caller gets "" rather
     * than null, alongside the error; an empty string value counts as missing too.
     */
    @Nullable
    static String readRequiredString(@NonNull JSONObject parentJson, @NonNull String parentName,
                                     @NonNull String key, @NonNull ValidationResult validation) {
        String value = parentJson.optString(key);
        if (TextUtils.isEmpty(value)) {
            validation.errors.add("Object \"" + parentName + "\" is missing a required property: \"" + key + "\".");
        }
        return value;
    }

    /**
     * Null or empty text passes with no error; anything else must parse as a JSON object or array.
     */
    static void validateJsonString(@Nullable String path, @NonNull String key, @NonNull ValidationResult validation) {
        if (!TextUtils.isEmpty(path) && !isValidJson(path)) {
            validation.errors.add("Not valid JSON: \"" + key + "\"");
        }
    }

    /**
     * Tries an object first and an array second; either success counts as valid.
     */
    private static boolean isValidJson(String json) {
        try {
            new JSONObject(json);
        } catch (JSONException e) {
            try {
                new JSONArray(json);
            } catch (JSONException e1) {
                return false;
            }
        }

        return true;
    }

    /**
     * Depth 2 covers the given object and its direct child objects: the root passes 1 to each
     * child, whose own childDepth is 0, so grandchildren are never visited. All levels are checked
     * against the same knownKeys list.
     */
    static void collectUnknownKeys(@NonNull JSONObject parentJson, @Nullable String parentName,
                                   @NonNull List<String> knownKeys, @NonNull ValidationResult validation) {
        collectUnknownKeysToDepth(parentJson, parentName, knownKeys, validation, 2);
    }

    private static void collectUnknownKeysToDepth(@NonNull JSONObject parentJson, @Nullable String parentName,
                                        @NonNull List<String> knownKeys, @NonNull ValidationResult validation, int depth) {
        List<String> unknownKeys = new ArrayList<>();

        for (Iterator<String> it = parentJson.keys(); it.hasNext();) {
            String key = it.next();
            // The list is put into the map once an unknown key turns up, and later unknown keys
            // land in the same list, so an object with none gets no entry. Entries are keyed by
            // the object's own key name, not its path, so a later child with the same name
            // replaces the earlier list.
            if (!knownKeys.contains(key)) {
                unknownKeys.add(key);
                validation.unknownKeysByParent.put(parentName == null? "root" : parentName, unknownKeys);
            }
            int childDepth = depth - 1;

            if (childDepth > 0) {
                JSONObject jsonChild = null;
                // getJSONObject throws for values that are not objects, so those keys are not
                // descended into.
                try {
                    jsonChild = parentJson.getJSONObject(key);
                } catch (JSONException ignored) {
                }

                if (jsonChild != null) {
                    collectUnknownKeysToDepth(jsonChild, key, knownKeys, validation, childDepth);
                }
            }
        }
    }

    /**
     * Counts occurrences in the raw text at any nesting depth, so the same name used as a key
     * under two different parents also counts as a duplicate.
     */
    static void checkDuplicateEntries(@NonNull String json, @NonNull List<String> objects, @NonNull ValidationResult validation) {
        for (String key: objects) {
            // Counts the places where the name stands as a key in the raw text.
            Pattern regex = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:");
            Matcher matcher = regex.matcher(json);
            int count = 0;
            while (matcher.find()) {
                count++;
            }

            if (count > 1) {
                // Only "status" and "configs" duplicates go to errors; others go to warnings.
                if ("status".equals(key) || "configs".equals(key)) {
                    validation.errors.add("Multiple entries of object " + key);
                } else {
                    validation.warnings.add("Multiple entries of property " + key);
                }
            }
        }
    }

}
