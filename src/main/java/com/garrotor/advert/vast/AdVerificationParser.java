package com.garrotor.advert.vast;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parser for AdVerifications xml snippets
 */
class AdVerificationParser {
    private String vendor;
    private String queryKey;
    private String queryValue;
    private boolean hasKeyValue = false;
    private String fallbackUrl;
    private List<String> collectedUrls = new ArrayList<>();

    private XmlPullParserFactory parserFactory;

    /**
     * Creates new instance of {@link AdVerificationParser}
     *
     * @param vendor the name of the moat vendor
     * @throws XmlPullParserException when parserFactory can't be created
     */
    AdVerificationParser(@NonNull String vendor, @NonNull String delimitedQuery) throws XmlPullParserException {
        // One factory serves every parser created in parseXmlList; its creation failure is thrown
        // from here rather than from parsing.
        parserFactory = XmlPullParserFactory.newInstance();

        this.vendor = vendor;

        // The query is "key/value": "site/abc" gives key "site" and value "abc". "site" or "site/"
        // gives only a key, and anything after a second slash is ignored.
        if (!TextUtils.isEmpty(delimitedQuery)) {
            String[] split = delimitedQuery.split("/");
            if (split.length >= 1) {
                queryKey = split[0];
            }
            if (split.length >= 2) {
                queryValue = split[1];
            }

            // Key/value matching is used only when both halves are non-empty.
            if (!TextUtils.isEmpty(queryKey) && !TextUtils.isEmpty(queryValue)) {
                hasKeyValue = true;
            }
        }
    }

    @NonNull
    List<String> getCollectedUrls() {
        // URLs accumulate here across every parse call on this instance.
        return collectedUrls;
    }

    /**
     * Parse the ad verifications array of xml strings
     *
     * @param adVerifications     verifications list from VastAd
     * @param viewableImpressions viewable impression urls from VastAd
     * @return List of moat identifiers
     */
    @NonNull
    List<String> parseVerifications(@NonNull List<String> adVerifications, @NonNull List<String> viewableImpressions) {
        return parseXmlList(adVerifications, viewableImpressions);
    }

    /**
     * Parse the ad verifications array of xml strings
     *
     * @param adVerifications     verifications list from VastAd
     * @param viewableImpressions viewable impression urls from VastAd
     * @return List of moat identifiers
     */
    @NonNull
    List<String> parseVerificationUrls(@NonNull List<String> adVerifications, @NonNull List<String> viewableImpressions) {
        return parseXmlList(adVerifications, viewableImpressions);
    }

    @NonNull
    private List<String> parseXmlList(@NonNull List<String> adVerifications, @NonNull List<String> viewableImpressions) {

        List<String> parsedResult = new ArrayList<>();

        // Each item gets its own parser, so an XmlPullParserException or IOException in one item
        // drops only that item's ids and the loop goes on.
        for (String adVerification : adVerifications) {
            // A new parser for every list item
            XmlPullParser xmlPullParser;
            try {
                xmlPullParser = parserFactory.newPullParser();
                xmlPullParser.setInput(new StringReader(adVerification));
                // An item whose first event is no start tag (an empty or text item) is skipped.
                xmlPullParser.next();
                if ("AdVerifications".equals(xmlPullParser.getName())) {
                    List<String> strings = parseAdVerifications(xmlPullParser, viewableImpressions);
                    parsedResult.addAll(strings);
                } else if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
                    skipElement(xmlPullParser);
                }
            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();
            }
        }
        return parsedResult;
    }

    /**
     * Iterate through the Verifications in an AdVerification
     *
     * @param parser              parser currently on the AdVerifications tag
     * @param viewableImpressions viewable impression urls from VastAd
     * @return id list
     * @throws XmlPullParserException parsing exception
     * @throws IOException            parsing exception
     */
    private List<String> parseAdVerifications(XmlPullParser parser, List<String> viewableImpressions) throws XmlPullParserException, IOException {
        List<String> ids = new ArrayList<>();

        //iterate through each Verification
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT && parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            if ("Verification".equals(parser.getName())) {
                String vendor = parser.getAttributeValue(null, "vendor");
                // The vendor match ignores case. A Verification with no vendor attribute is
                // skipped.
                if (this.vendor.equalsIgnoreCase(vendor)) {
                    List<String> moatIds = parseVerification(parser, viewableImpressions);
                    ids.addAll(moatIds);
                } else {
                    skipElement(parser);
                }
            } else {
                skipElement(parser);
            }
        }
        return ids;
    }

    /**
     * Iterate through the Viewable Impressions in a Verification
     *
     * @param parser              parser currently on the Verification tag
     * @param viewableImpressions viewable impression urls from VastAd
     * @return List of moat identifiers
     * @throws XmlPullParserException parsing exception
     * @throws IOException            parsing exception
     */
    @NonNull
    @VisibleForTesting
    List<String> parseVerification(XmlPullParser parser, List<String> viewableImpressions) throws XmlPullParserException, IOException {
        List<String> ids = new ArrayList<>();

        // iterate through each ViewableImpression
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT && parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            if ("ViewableImpression".equals(parser.getName())) {
                String poundId = parser.getAttributeValue(null, "id");
                // readText leaves the parser on the ViewableImpression end tag, so the loop's
                // next() moves on to the sibling.
                String text = readText(parser);
                boolean keyMismatch = true;

                // compare the configured query key/value with the url of the viewable impression
                if (hasKeyValue) {
                    String queryParam = getQueryParam(queryKey, text);
                    // A missing parameter comes back as "". It never equals queryValue, because
                    // hasKeyValue guarantees that value is non-empty.
                    if (queryParam.equals(queryValue)) {
                        keyMismatch = false;
                    }
                }

                // If we don't have a key or the keys were mismatched and the fallback isn't null let's use the fallback
                if (keyMismatch && !TextUtils.isEmpty(fallbackUrl)) {
                    collectedUrls.add(fallbackUrl);
                    // When the fallback is taken, no ids are collected for this impression.
                    continue;
                }

                // An impression without an id has no moat ids to grab.
                if (poundId == null) {
                    continue;
                }

                // grab the moat ids
                for (String impression : viewableImpressions) {
                    String moatId = findMoatValue(impression, poundId);
                    // Duplicates are dropped only within one Verification. parseAdVerifications
                    // can still receive the same id from two Verifications.
                    if (!TextUtils.isEmpty(moatId) && !ids.contains(moatId)) {
                        ids.add(moatId);
                    }
                }
            } else {
                skipElement(parser);
            }
        }

        return ids;
    }

    /**
     * Must be called on a START_TAG. It consumes everything up to and including the matching
     * END_TAG.
     */
    private void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                default:
                    continue;
            }
        }
    }

    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // Only the first text event is read. After nextTag the parser sits on the element's end
        // tag.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText().trim();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Finds the value at key within a moat url string split by the [MOAT] separator and = characters
     *
     * @param url moat url
     * @param key moat id
     * @return value in moat url, or null if key is not found
     */
    @Nullable
    @VisibleForTesting
    String findMoatValue(@NonNull String url, @NonNull String key) {
        // "a[MOAT]pid=123[MOAT]x=1" with key "pid" splits into "a", "pid=123" and "x=1", and
        // returns "123".
        String[] split = url.split("\\[MOAT\\]");
        for (String keyVal : split) {
            if (keyVal.contains(key)) {
                String[] keyValSplit = keyVal.split("=");
                // contains() is only a cheap filter. The part before "=" must equal the key
                // exactly, and "pid=1=2" is rejected because it has three parts.
                if (keyValSplit[0].equals(key) && keyValSplit.length == 2) {
                    return keyValSplit[1];
                }
            }
        }
        return null;
    }

    /**
     * Simple grab of a query param key from a url
     *
     * @param keyQuery key to search
     * @param url      url to parse
     * @return the value of the query param key, or "" if not found
     */
    @NonNull
    @VisibleForTesting
    String getQueryParam(String keyQuery, String url) {
        String param = Uri.parse(url).getQueryParameter(keyQuery);
        // A null or empty parameter both map to "".
        return TextUtils.isEmpty(param) ? "" : param;
    }

}
