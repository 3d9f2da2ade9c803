/*
 * Builds the query URL for an ad request and opens the HTTP connection to it. buildRequestUri
 * starts from the server URL and adds the required keys b, c, p and sc. It then adds app, device,
 * location, display block, module and demographic values, and lets each subclass add its own keys
 * through appendTypeParams before the session keys go last. openConnection runs the result through
 * transformUrl, keeps it in requestUrl, rejects any key that appears twice, and picks an HTTPS or
 * HTTP connector from the scheme. The fields travel through a Parcel after the base class's data,
 * read in the same order they are written.
 */
package com.garrotor.advert;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.demographics.DemographicsInfo;
import com.garrotor.advert.demographics.VWGender;
import com.garrotor.advert.internal.AdvertUtils;
import com.garrotor.advert.internal.BaseRequest;
import com.garrotor.advert.internal.HttpConnector;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Class representing an ad request.
 * <br/><br/>
 * It encompasses all parameters necessary for ad request such as location, publisher keyword etc.
 *
 */
abstract class VerveRequest extends BaseRequest {
    static final String ADTYPE_INTER = "inter";
    static final String ADTYPE_TINTER = "tinter";
    private static final String SECURE_IDENTIFIER = "x";
    private static final String INSECURE_IDENTIFIER = "s";

    /**
     * Lower-case keys that callers may not use as custom keys; isValidCustomKey lower-cases its
     * argument before looking it up here.
     */
    private static final List<String> RESERVED_KEYS = Arrays.asList("s", "b", "c", "p", "adunit", "appid",
            "appver", "ll", "la", "lacc", "z", "alv", "ui", "uis", "age", "gender", "site", "hwmdl",
            "cc", "sc", "sid", "loct", "db", "pm", "nwk", "flt", "ctg");

    private String partnerKeyword;
    private String portalKeyword;
    /**
     * Joined with commas into the c value; when this is null or empty, the NEWS_AND_INFORMATION id
     * is sent instead.
     */
    private List <Category> categories;
    /**
     * Read by setLocation to choose the superclass conversion over AdvertUtils.convertLocation.
     */
    boolean useBaseLocation = false;
    /**
     * The last URL built by openConnection, after transformUrl; it is written to the parcel with
     * the other fields.
     */
    private String requestUrl;
    private String pendingState;
    /**
     * Zero means no db key is sent.
     */
    private int displayBlockId;
    /**
     * Sent as pm when non-null.
     */
    private String partnerModuleId;

    public VerveRequest() {
    }

    /**
     * Rebuilds the request from a parcel.
     *
     * @param in parcel to read from
     */
    protected VerveRequest(Parcel in) {
        // The base class's data comes first in the parcel, so it must be read before this class's
        // fields, and each field is read in the order writeToParcel writes it.
        super(in);
        partnerKeyword = in.readString();
        portalKeyword = in.readString();
        // Mirrors writeTypedList; a list written as null reads back as null.
        categories = in.createTypedArrayList(Category.CREATOR);
        useBaseLocation = in.readByte() != 0;
        requestUrl = in.readString();
        pendingState = in.readString();
        displayBlockId = in.readInt();
        partnerModuleId = in.readString();
    }

    public List<Category> getCategories() {
        return categories;
    }

    /**
     * Replaces any earlier categories with a one-element list.
     */
    public void setCategory(Category category) {
        this.categories = new ArrayList<>(1);
        this.categories.add(category);
    }

    /**
     * Keeps the given list itself, so later changes the caller makes to it show up in the next URL
     * built.
     */
    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    /**
     * Returns a display block id associated with this instance.
     * @return the display block id
     */
    public int getDisplayBlockId() {
        return displayBlockId;
    }

    /**
     * Has no effect; the display block id is left unchanged.
     * @param displayBlockId display block id
     */
    public void setDisplayBlockId(int displayBlockId) {
    }

    /**
     * Converts the given location into a form that will be sent to the ad server.  Overrides the
     * superclass's implementation to decide whether to use the full location or just the base
     * location.
     *
     * @param location Location of the user.
     */
    @Override
    public void setLocation(Location location) {
        // With useBaseLocation the superclass decides the stored form; otherwise currentLocation
        // gets the value AdvertUtils.convertLocation returns.
        if (useBaseLocation) {
            super.setLocation(location);
        } else {
            currentLocation = AdvertUtils.convertLocation(location);
        }
    }

    public String getPartnerModuleId() {
        return partnerModuleId;
    }

    public void setPartnerModuleId(String partnerModuleId) {
    }

    public String getPartnerKeyword() {
        return partnerKeyword;
    }

    /**
     * Sets the publisher keyword.
     *
     * @param partnerKeyword Publisher keyword.
     */
    @Deprecated
    public void setPartnerKeyword(String partnerKeyword) {
        this.partnerKeyword = partnerKeyword;
    }

    /**
     * A required key already present in serverUrl may be left unset here; appendRequiredParam then
     * skips it instead of throwing, so the template's value stands.
     */
    protected Uri.Builder buildRequestUri(String serverUrl, @Nullable String pendingState, HttpConnector.ConnectionOptions connectionOptions, @NonNull Context context) throws Exception {
        final Uri baseUri = Uri.parse(serverUrl);
        final Uri.Builder uri = baseUri.buildUpon();

        // Read once here; when false, no ll, la, lacc or z key is added.
        final boolean locationEnabled = AdvertUtils.isLocationEnabled(context);
        String contentCategoryId;
        // For categories with ids 3 and 7 the loop yields "3,7": the first pass only clears the
        // flag, and each later pass adds a comma before its id.
        if (categories != null && !categories.isEmpty()) {
            boolean first = true;
            StringBuilder sb = new StringBuilder();
            for (Category category : categories) {
                if (first) {
                    first = false;
                } else {
                    sb.append(",");
                }
                sb.append(category.getId());
            }
            contentCategoryId = sb.toString();
        } else {
            contentCategoryId = String.valueOf(Category.NEWS_AND_INFORMATION.getId());
        }

        String p = portalKeyword;
        // The tablet check picks a default only when neither the server URL nor portalKeyword
        // supplies p; if the server URL has p and portalKeyword is null, p stays null and no
        // second p is appended.
        if (baseUri.getQueryParameter("p") == null && portalKeyword == null) {
            p = AdvertUtils.isTablet(context) ? "apad" : "anap";
        }

        // Each call throws IllegalArgumentException with the given text when its value is null or
        // empty and the server URL lacks that key, so a missing partner keyword fails before any
        // connection is opened.
        appendRequiredParam(baseUri, uri, "b", partnerKeyword, "Missing publisher keyword");
        appendRequiredParam(baseUri, uri, "c", contentCategoryId, "Missing content category id");
        appendRequiredParam(baseUri, uri, "p", p, "Missing portal keyword");
        // The value here is never empty, so this call cannot throw.
        appendRequiredParam(baseUri, uri, "sc", AdvertUtils.isSecure() ? SECURE_IDENTIFIER : INSECURE_IDENTIFIER, "Missing security identifier");

        final String adSdkVersion = getAdLibraryVersion();
        if (adSdkVersion != null) {
            uri.appendQueryParameter("alv", adSdkVersion);
        }

        final String ui = getUserId();
        final String uis = getUserIdSignature();
        // The user id is sent only together with its signature; either one alone is dropped.
        if (ui != null && uis != null) {
            uri.appendQueryParameter("ui", ui);
            uri.appendQueryParameter("uis", uis);
        }

        uri.appendQueryParameter("appid", context.getPackageName());
        uri.appendQueryParameter("appver", getAppVersion(context));
        uri.appendQueryParameter("site", getSite(context));
        uri.appendQueryParameter("hwmdl", getHardwareModel());

        if (locationEnabled) {
            // A known location wins over the postal code; z is sent only when no location is set.
            if (currentLocation != null) {
                uri.appendQueryParameter("ll", encodeLocation(currentLocation));
                if (hasAltitude()) {
                    uri.appendQueryParameter("la", String.valueOf(getAltitude()));
                }
                if (hasAccuracy()) {
                    uri.appendQueryParameter("lacc", String.valueOf(getAccuracy()));
                }
            } else if (postalCode != null) {
                uri.appendQueryParameter("z", postalCode);
            }
        }
        // Example: an id of 42 sends db=42, while 0 sends nothing.
        final String displayBlock = displayBlockId != 0 ? String.valueOf(displayBlockId) : null;
        if (displayBlock != null) {
            uri.appendQueryParameter("db", displayBlock);
        }
        if (partnerModuleId != null) {
            uri.appendQueryParameter("pm", partnerModuleId);
        }
        addDemographics(context, uri);

        // Subclass keys go after the shared ones and session keys go last; overrides of
        // buildRequestUri append theirs after all of these.
        appendTypeParams(uri);
        appendSessionParams(context, uri);
        return uri;
    }

    /**
     * Subclasses append their own keys here; VideoRequest adds cc and adunit.
     */
    protected abstract void appendTypeParams(Uri.Builder uri);

    /**
     * Hook that may rewrite the finished URL before it is checked and opened; the default returns
     * it as given.
     */
    protected String transformUrl(String url) {
        return url;
    }

    HttpURLConnection openConnection(String url, @Nullable String pendingState, HttpConnector.ConnectionOptions connectionOptions, @NonNull Context context) throws Exception {
        requestUrl = transformUrl(buildRequestUri(url, pendingState, connectionOptions, context).toString());
        checkDuplicateParams(requestUrl);
        return requestUrl.startsWith("https://") ? HttpConnector.openHttpsConnection(requestUrl, connectionOptions) : HttpConnector.openHttpConnection(requestUrl, connectionOptions);
    }

    private void addDemographics(Context context, Uri.Builder uri) {
        VerveAdSDK verveAdSDK = null;
        // Any failure to get the SDK instance is swallowed and leaves verveAdSDK null, so the
        // request goes out without age or gender.
        try {
            verveAdSDK = VerveAdSDK.instance();
        } catch (Exception e) {
        }
        DemographicsInfo demographics = verveAdSDK != null ? verveAdSDK.getUserDemographicsInternal(context) : null;
        if (demographics != null && demographics.isValid()) {
            // An age of -1 is treated as not set, and no age key is sent.
            if (demographics.getAge() != -1) {
                uri.appendQueryParameter("age", String.valueOf(demographics.getAge()));
            }
            // UNKNOWN and OTHER send no gender key; other values send the enum name lower-cased
            // with Locale.US, so the text does not change with the device locale.
            if (demographics.getGender() != VWGender.UNKNOWN && demographics.getGender() != VWGender.OTHER) {
                uri.appendQueryParameter("gender", demographics.getGender().toString().toLowerCase(Locale.US));
            }
        }
    }

    /**
     * Always empty; custom query text is not kept.
     */
    public String getCustomQuery() {
        return "";
    }

    public void setCustomQuery(String customQuery) {
        // do nothing
    }

    /**
     * Throws IllegalArgumentException when a key appears twice, except videoMime, which
     * VideoRequest appends once per MIME type. The query is split on "&" and then on "=", and any
     * piece that does not give exactly two parts, such as "a" or "a=", is skipped. Example:
     * "b=k1&c=2&b=k2" fails on the second b, and the message shows "b=k2" before "b=k1".
     */
    protected void checkDuplicateParams(String url)
            throws Exception
    {
        String query = Uri.parse(url).getQuery();
        HashMap<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            String[] entry = pair.split("=");
            if (entry.length != 2)
                continue;
            if (params.containsKey(entry[0])) {
                String paramName = entry[0];
                if (!"videoMime".equalsIgnoreCase(paramName)) {
                    String msg = String.format("Duplicate query parameters: \"%s=%s\" and \"%s=%s\" !!!", paramName, entry[1], paramName, params.get(paramName));
                    throw new IllegalArgumentException(msg);
                }
            } else {
                params.put(entry[0], entry[1]);
            }
        }
    }

    /**
     * Appends key=value when value is non-empty; otherwise the key must already be in the template
     * URL, or IllegalArgumentException carrying error is thrown.
     */
    private void appendRequiredParam(Uri templateUri, Uri.Builder uri, String key, String value, String error) {
        if (value != null && value.length() != 0) {
            uri.appendQueryParameter(key, value);
        } else if (templateUri.getQueryParameter(key) == null) {
            throw new IllegalArgumentException(error);
        }
        // otherwise don't append this parameter, as it will already be represented in the url
    }

    /**
     * Appends parameters to URL that give information about current session. Currently they include
     * session id and session location.
     *
     * @param uri URL to include location information to.
     */
    private void appendSessionParams(@NonNull Context context, Uri.Builder uri) {
        // Falls back to the current time in milliseconds if the session id text comes out empty.
        String sessionIdStr = String.valueOf(VerveAdSDK.getSessionId(context));
        if (TextUtils.isEmpty(sessionIdStr)) {
            sessionIdStr = String.valueOf(System.currentTimeMillis());
        }
        uri.appendQueryParameter("sid", sessionIdStr);

        if (context != null && AdvertUtils.isLocationEnabled(context) && currentLocation != null) {
            // loct is in whole seconds: a fix time of 12345678 ms sends 12345.
            uri.appendQueryParameter("loct", String.valueOf(currentLocation.getTime() / 1000));
        }
    }

    /**
     * Tells if the key is a valid custom key.
     * @param key the key
     * @return {@code true} if this key is a valid custom key, {@code false} otherwise
     */
    public static boolean isValidCustomKey(String key) {
        // Lower-cases the key for the two reserved lists and passes it unchanged to
        // containsIgnoreCase for the video list, whose entries are mixed case. Example: "Age"
        // becomes "age", is found in RESERVED_KEYS and is rejected; "maxduration" matches
        // "maxDuration" and is rejected too.
        final String lowerCaseKey = key.toLowerCase(Locale.US);
        return !RESERVED_KEYS.contains(lowerCaseKey) && !AdRequest.RESERVED_PARAMS.contains(lowerCaseKey) && !AdvertUtils.containsIgnoreCase(VideoRequest.VIDEO_PARAMS, key);
    }

    /**
     * Tells whether or not this request is enabled.
     *
     * @return {@code true} if the request is enabled, {@code false} otherwise
     */
    boolean isEnabled() {
        return enabled;
    }

    void appendAdUnit(Uri.Builder uri, String adUnit) {
        // Used by subclasses to name the ad unit; VideoRequest passes "vastlinear".
        uri.appendQueryParameter("adunit", adUnit);
    }

    /**
     * Does nothing.
     *
     * @param enabled ignored
     */
    public void setAdminModeEnabled(boolean enabled) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the same order the Parcel constructor reads them; a field added to
        // one must be added at the same place in the other.
        super.writeToParcel(dest, flags);
        dest.writeString(partnerKeyword);
        dest.writeString(portalKeyword);
        dest.writeTypedList(categories);
        dest.writeByte((byte)(useBaseLocation ? 1 : 0));
        dest.writeString(requestUrl);
        dest.writeString(pendingState);
        dest.writeInt(displayBlockId);
        dest.writeString(partnerModuleId);
    }
}
