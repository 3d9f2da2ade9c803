package com.garrotor.advert.vast;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.garrotor.advert.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parser for VAST xml
 */
public class VastParser {
    /**
     * A null list means nothing is required. The lists are copied per Ad and never mutated here.
     */
    private List<String> inlineRequired;
    private List<String> wrapperRequired;

    private XmlPullParserFactory parserFactory;

    private VastParser() throws XmlPullParserException {
        parserFactory = XmlPullParserFactory.newInstance();
    }

    /**
     * Constructor for {@link VastParser}
     *
     * @param inlineRequired  List of Strings with XmlPullParser tag names indicating that given tag from Inline tag should be present
     *                        or the ad unit is marked inactive
     * @param wrapperRequired List of Strings with XmlPullParser tag names indicating that given tag from Wrapper tag should be present
     *                        or the ad unit is marked inactive
     * @throws XmlPullParserException when parserFactory can't be created
     */
    VastParser(@Nullable List<String> inlineRequired, @Nullable List<String> wrapperRequired) throws XmlPullParserException {
        this();
        this.inlineRequired = inlineRequired;
        this.wrapperRequired = wrapperRequired;
    }

    /**
     * Parses a VAST document from the given stream
     */
    public VastAds parse(InputStream inputStream) throws XmlPullParserException, IOException {
        XmlPullParser parser = parserFactory.newPullParser();
        parser.setInput(inputStream, "UTF-8");
        return parseVast(parser);

    }

    // <editor-fold defaultstate="collapsed" desc="Main Parse Methods">

    /**
     * Iterates through the VAST element
     *
     * @param parser parser currently on the VAST element
     * @return the VastAds object represented by it's elements
     * @throws XmlPullParserException parsing exception
     * @throws IOException            parsing exception
     */
    private VastAds parseVast(XmlPullParser parser) throws XmlPullParserException, IOException {
        VastAds vastAds = null;
        List<VastAdUnit> ads = new ArrayList<>();

        // If the first element is not VAST, parse returns null instead of an empty VastAds.
        parser.next();
        if ("VAST".equals(parser.getName())) {
            vastAds = new VastAds();
            vastAds.setVersion(VastTypes.VastVersionParser.parseVastVersion(parser.getAttributeValue(null, "version")));

            // Only direct children of VAST are visited. The loop stops at the closing VAST tag.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String tagName = parser.getName();
                switch (tagName) {
                    case "Ad":
                        // parseAd returns null for an Ad with neither Wrapper nor InLine, and that
                        // null is added to the list as is.
                        ads.add(parseAd(parser));
                        break;
                    default:
                        skipElement(parser);
                }
            }
        }

        if (vastAds != null) {
            vastAds.setAds(ads);
        }

        return vastAds;
    }

    /**
     * Iterates through AD element
     *
     * @param parser parser currently on the AD element
     * @return the VastAd object which was initialized based on which type it has
     * @throws XmlPullParserException parsing exception
     * @throws IOException            parsing exception
     */
    private VastAdUnit parseAd(XmlPullParser parser) throws XmlPullParserException, IOException {
        //sets the VastAdUnit to represent an ad or wrapper
        //also sets the clickThroughUrl to hold the ad id
        String adId = parser.getAttributeValue(null, "id");
        VastAdUnit vastAd = null;
        List<String> elementsPresent = null;

        // process the Ad's contents
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "Wrapper":
                    // Each Wrapper or InLine works on a fresh copy, which parsing shrinks as
                    // elements are found. If an Ad holds both, the later one replaces vastAd and
                    // its list.
                    elementsPresent = wrapperRequired != null ? new ArrayList<>(wrapperRequired) : null;
                    vastAd = parseWrapper(parser, elementsPresent);
                    break;
                case "InLine":
                    elementsPresent = inlineRequired != null ? new ArrayList<>(inlineRequired) : null;
                    vastAd = parseInline(parser, elementsPresent);
                    break;
                default:
                    skipElement(parser);
            }
        }

        // Check to see if we found a wrapper or inline and then apply our values
        if (vastAd != null) {
            vastAd.setAdId(adId);

            // Active only when every required name was removed, or when nothing was required. For
            // example, inlineRequired ["Impression", "Creatives"] with only an Impression leaves
            // ["Creatives"], so the ad is inactive and that list is logged.
            boolean isActive = elementsPresent == null || elementsPresent.isEmpty();
            vastAd.setActive(isActive);

            if (elementsPresent != null && !elementsPresent.isEmpty()) {
                Logger.e("VastParser, required elements missing: " + Arrays.toString(elementsPresent.toArray()));
            }
        }

        return vastAd;
    }

    /**
     * Iterates through the Inline element children
     *
     * @param parser parser currently on the inline element
     * @return the VastAd object filled with inline values
     * @throws XmlPullParserException parsing exception
     * @throws IOException            parsing exception
     */
    private VastAdUnit parseInline(XmlPullParser parser, @Nullable List<String> elementsPresent) throws XmlPullParserException, IOException {
        VastLinearAd vastAd = new VastLinearAd();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            String text = null;
            switch (name) {
                case "AdSystem":
                    // the version attribute has to be read before the text moves the parser on
                    vastAd.setAdSystem(new NameValuePair(parser.getAttributeValue(null, "version"), text = readText(parser)));
                    break;
                case "AdTitle":
                    text = readText(parser);
                    vastAd.setAdTitle(text);
                    break;
                case "Description":
                    text = readText(parser);
                    vastAd.setDescription(text);
                    break;
                case "Survey":
                    text = readText(parser);
                    vastAd.setSurvey(text);
                    break;
                case "Error":
                    text = readText(parser);
                    vastAd.setErrorUrl(text);
                    break;
                case "Impression":
                    // text is not set for Impression, so the check at the loop end does not apply.
                    // Presence depends on the impressions list instead, even when the URL is
                    // empty.
                    vastAd.addImpression(new BaseUriId(parser.getAttributeValue(null, "id"), readText(parser)));
                    if (vastAd.getImpressions() != null && !vastAd.getImpressions().isEmpty()) {
                        removeRequired(name, elementsPresent);
                    }
                    break;
                case "Creatives":
                    // parseCreatives may replace the contents of elementsPresent with what the
                    // first Creative left unmet. "Creatives" counts as present even when it holds
                    // no Creative, because the returned list is never null.
                    vastAd.setCreatives(parseCreatives(parser, vastAd.getCreatives(), elementsPresent));
                    if (vastAd.getCreatives() != null) {
                        removeRequired(name, elementsPresent);
                        if (!vastAd.getCreatives().isEmpty()) {
                            removeRequired("Creative", elementsPresent);
                        }
                    }
                    break;
                case "Extensions":
                    vastAd.setExtensions(parseExtensions(parser, vastAd.getExtensions()));
                    break;
                default:
                    skipElement(parser);
                    break;
            }
            // A text element counts as present only when its trimmed text is non-empty.
            if (!TextUtils.isEmpty(text)) {
                removeRequired(name, elementsPresent);
            }
        }
        return vastAd;
    }

    /**
     * Iterates through the Wrapper element children
     *
     * @param parser parser currently on the Wrapper tag
     * @return the VastAd object filled with wrapper values
     * @throws XmlPullParserException parsing exception
     * @throws IOException            parsing exception
     */
    private VastAdUnit parseWrapper(XmlPullParser parser, @Nullable List<String> elementsPresent) throws XmlPullParserException, IOException {
        VastTagHolder vastAd = new VastTagHolder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            String text = null;
            switch (name) {
                case "AdSystem":
                    // the version attribute has to be read before the text moves the parser on
                    vastAd.setAdSystem(new NameValuePair(parser.getAttributeValue(null, "version"), text = readText(parser)));
                    break;
                case "VASTAdTagURI":
                    text = readText(parser);
                    vastAd.setVastAdTagUri(text);
                    break;
                case "Error":
                    text = readText(parser);
                    vastAd.setErrorUrl(text);
                    break;
                case "Impression":
                    vastAd.addImpression(new BaseUriId(parser.getAttributeValue(null, "id"), readText(parser)));
                    if (vastAd.getImpressions() != null && !vastAd.getImpressions().isEmpty()) {
                        removeRequired(name, elementsPresent);
                    }
                    break;
                case "Creatives":
                    vastAd.setCreatives(parseCreatives(parser, vastAd.getCreatives(), elementsPresent));
                    // Unlike InLine, a Wrapper's "Creatives" counts only with at least one
                    // creative, and "Creative" is never removed here.
                    if (vastAd.getCreatives() != null && !vastAd.getCreatives().isEmpty()) {
                        removeRequired(name, elementsPresent);
                    }
                    break;
                case "Extensions":
                    vastAd.setExtensions(parseExtensions(parser, vastAd.getExtensions()));
                    break;
                default:
                    skipElement(parser);
                    break;
            }
            if (!TextUtils.isEmpty(text)) {
                removeRequired(name, elementsPresent);
            }
        }
        return vastAd;
    }

    /**
     * Iterates through the creatives and it's Creative children
     *
     * @param parser parser currently on the Creatives element
     * @return the creatives object list
     * @throws XmlPullParserException parsing exception
     * @throws IOException            parsing exception
     */
    private List<VastCreative> parseCreatives(XmlPullParser parser, List<VastCreative> currentCreatives, @Nullable List<String> elementsPresent) throws XmlPullParserException, IOException {
        // Appends to the existing list, so repeated Creatives elements accumulate.
        List<VastCreative> creatives = currentCreatives;
        if (creatives == null) {
            creatives = new ArrayList<>();
        }
        // A snapshot taken before any Creative. Every Creative starts from this same state, so
        // elements met by one Creative are not credited to another.
        List<String> creativeElementsPresent = elementsPresent != null ? new ArrayList<>(elementsPresent) : null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("Creative")) {
                List<String> linearElementsPresent = creativeElementsPresent != null ? new ArrayList<>(creativeElementsPresent) : null;
                VastCreative creative = new VastCreative();

                creative.setAdId(parser.getAttributeValue(null, "AdID"));
                creative.setId(parser.getAttributeValue(null, "id"));

                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    name = parser.getName();
                    if (name.equals("Linear")) {
                        creative.setLinear(parseLinear(parser, creative.getLinear(), linearElementsPresent));
                    } else {
                        skipElement(parser);
                    }
                }

                creatives.add(creative);
                // Only the first creative's unmet requirements are written back. Later creatives,
                // and any Creatives element after one that already added creatives, leave
                // elementsPresent unchanged.
                if (elementsPresent != null && creatives.size() == 1) {
                    elementsPresent.clear();
                    elementsPresent.addAll(linearElementsPresent);
                }
            } else {
                skipElement(parser);
            }
        }
        return creatives;
    }

    /**
     * Iterates through the linear and it's children
     *
     * @param parser parser currently on the linear element
     * @return the Linear object represented by it's children
     * @throws XmlPullParserException parsing exception
     * @throws IOException            parsing exception
     */
    private Linear parseLinear(XmlPullParser parser, Linear currentLinear, @Nullable List<String> elementsPresent) throws XmlPullParserException, IOException {
        Linear linear = currentLinear;
        if (linear == null) {
            linear = new Linear();
        }

        // Attributes are only readable while on the start tag, so skipoffset is read before the
        // children move the parser.
        linear.setSkipOffset(parseSkipOffset(parser.getAttributeValue(null, "skipoffset")));
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            String text = null;
            switch (name) {
                case "AdParameters":
                    text = readText(parser);
                    linear.setAdParameters(text);
                    break;
                case "Duration":
                    text = readText(parser);
                    linear.setDuration(parseTimeOffset(text));
                    break;
                case "MediaFiles":
                    // Replaces any earlier MediaFiles list, whereas VideoClicks and TrackingEvents
                    // append to theirs.
                    linear.setMediaFiles(parseMediaFiles(parser, elementsPresent));
                    break;
                case "VideoClicks":
                    linear.setVideoClicks(parseVideoClicks(parser, linear.getVideoClicks(), elementsPresent));
                    // parseVideoClicks never returns null, so "VideoClicks" counts as present even
                    // when it is empty.
                    if (linear.getVideoClicks() != null) {
                        removeRequired(name, elementsPresent);
                    }
                    break;
                case "TrackingEvents":
                    linear.setTrackings(parseTrackings(parser, linear.getTrackings(), elementsPresent));
                    if (linear.getTrackings() != null) {
                        removeRequired(name, elementsPresent);
                        if (!linear.getTrackings().isEmpty()) {
                            removeRequired("Tracking", elementsPresent);
                        }
                    }
                    break;
                default:
                    skipElement(parser);
            }
            if (!TextUtils.isEmpty(text)) {
                removeRequired(name, elementsPresent);
            }
        }

        return linear;
    }

    @VisibleForTesting
    SkipOffset parseSkipOffset(String offset) {
        SkipOffset skipOffset = null;
        // "25%" gives percentage 25, and "00:00:05" gives 5000 ms. A non-numeric percentage gives
        // -1, and a null or empty value gives null.
        if (!TextUtils.isEmpty(offset)) {
            skipOffset = new SkipOffset();
            if (offset.contains("%")) {
                skipOffset.setPercentage(parseInt(offset.trim().replace("%", "")));
            } else {
                skipOffset.setOffsetMillis(parseTimeOffset(offset));
            }
        }
        return skipOffset;
    }

    /**
     * Iterates through the media files
     *
     * @param parser parser currently on the MediaFiles element
     * @return the list of MediaFile values
     * @throws XmlPullParserException parsing exception
     * @throws IOException            parsing exception
     */
    private List<MediaFile> parseMediaFiles(XmlPullParser parser, @Nullable List<String> elementsPresent) throws XmlPullParserException, IOException {
        List<MediaFile> result = new ArrayList<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("MediaFile")) {
                MediaFile mediaFile = new MediaFile();
                mediaFile.setId(parser.getAttributeValue(null, "id"));
                mediaFile.setDelivery(VastTypes.DeliveryType.parseDeliveryType(parser.getAttributeValue(null, "delivery")));
                mediaFile.setType(parser.getAttributeValue(null, "type"));
                mediaFile.setBitrate(parseInt(parser.getAttributeValue(null, "bitrate")));
                mediaFile.setWidth(parseInt(parser.getAttributeValue(null, "width")));
                mediaFile.setHeight(parseInt(parser.getAttributeValue(null, "height")));
                // A missing or empty scalable attribute reads as true.
                mediaFile.setScalable(parseBoolean(parser.getAttributeValue(null, "scalable"), true));
                mediaFile.setApiFramework(parser.getAttributeValue(null, "apiFramework"));
                // Boolean.parseBoolean gives false for a missing value, unlike the scalable
                // default above.
                mediaFile.setMaintainAspectRatio(Boolean.parseBoolean(parser.getAttributeValue(null, "maintainAspectRatio")));
                mediaFile.setUrl(readText(parser));
                result.add(mediaFile);
            } else {
                skipElement(parser);
            }
        }
        // "MediaFile" counts only when at least one MediaFile element was read.
        if (!result.isEmpty()) {
            removeRequired("MediaFile", elementsPresent);
        }
        return result;
    }

    /**
     * Iterates through the Video clicks
     *
     * @param parser currently on the video clicks
     * @return a list of video clicks
     * @throws XmlPullParserException parsing exception
     * @throws IOException            parsing exception
     */
    private List<VideoClick> parseVideoClicks(XmlPullParser parser, List<VideoClick> videoClicks, @Nullable List<String> elementsPresent) throws XmlPullParserException, IOException {
        List<VideoClick> result = videoClicks != null ? videoClicks : new ArrayList<>();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "ClickThrough":
                case "ClickTracking":
                case "CustomClick":
                    // Arguments are evaluated left to right. The id is read on the start tag, and
                    // getName still returns the same name after readText moves to the end tag.
                    result.add(new VideoClick(parser.getAttributeValue(null, "id"), readText(parser), VastTypes.ClickType.parseClickType(parser.getName())));
                    // The click counts as present even when its URL text is empty.
                    removeRequired(name, elementsPresent);
                    break;
                default:
                    skipElement(parser);
                    break;
            }
        }
        return result;
    }

    /**
     * Iterates through the tracking
     *
     * @param parser currently on the tracking element
     * @return a list of tracking
     * @throws XmlPullParserException parsing exception
     * @throws IOException            parsing exception
     */
    private List<Tracking> parseTrackings(XmlPullParser parser, @Nullable List<Tracking> currentTrackings, @Nullable List<String> elementsPresent) throws XmlPullParserException, IOException {
        List<Tracking> trackings = currentTrackings;
        if (trackings == null) {
            trackings = new ArrayList<>();
        }
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if ("Tracking".equals(parser.getName())) {
                String event = parser.getAttributeValue(null, "event");
                trackings.add(new Tracking(event, readText(parser)));
                // Requirements are matched against the event attribute (such as "start"), not the
                // tag name. A missing event removes nothing.
                removeRequired(event, elementsPresent);
            } else {
                skipElement(parser);
            }
        }
        return trackings;
    }

    /**
     * Iterates through the extension tags and it's children
     *
     * @param parser parser currently on the Extensions element
     * @return list of the Extension xml strings
     * @throws XmlPullParserException parsing exception
     * @throws IOException            parsing exception
     */
    private List<String> parseExtensions(XmlPullParser parser, @Nullable List<String> currentExtensions) throws XmlPullParserException, IOException {
        List<String> extensions = currentExtensions;
        if (extensions == null) {
            extensions = new ArrayList<>();
        }
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if ("Extension".equals(parser.getName())) {
                extensions.add(readExtensionXml(parser));
            } else {
                skipElement(parser);
            }
        }
        return extensions;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Helper Parse Methods">

    /**
     * Skips a tag and it's children
     */
    private void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Must be called on a START_TAG. It consumes everything up to and including the matching
        // END_TAG.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG: {
                    depth--;
                    break;
                }
                case XmlPullParser.START_TAG: {
                    depth++;
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Reads String text out of a parser
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Only the first text event is read. After nextTag the parser sits on the element's end
        // tag.
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText().trim();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Returns an int version of the String value, or -1 if it can't be parsed
     */
    private int parseInt(String offset) {
        int result;
        try {
            // Integer.parseInt throws NumberFormatException for null and for surrounding spaces,
            // so missing attributes yield -1.
            result = Integer.parseInt(offset);
        } catch (NumberFormatException e) {
            result = -1;
        }
        return result;
    }

    /**
     * Uses simple date format to get the pattern of HH:mm:ss.SSS or HH:mm:ss and returns the
     * value as a long
     *
     * @return long offset in milliseconds
     */
    @VisibleForTesting
    long parseTimeOffset(@Nullable String offset) {
        long timeOffset = 0;
        if (!TextUtils.isEmpty(offset)) {
            // "00:01:30.500" uses the millisecond pattern and gives 90500. "00:00:05" gives 5000.
            String format = offset.contains(".") ? "HH:mm:ss.SSS" : "HH:mm:ss";

            SimpleDateFormat timeFormat = new SimpleDateFormat(format, Locale.ENGLISH);
            // UTC makes getTime() measure from midnight of the epoch day, so the result is the
            // duration itself. Unparseable text gives 0.
            timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                timeOffset = timeFormat.parse(offset).getTime();
            } catch (ParseException pe) {
                timeOffset = 0;
            }
        }
        return timeOffset;
    }

    /**
     * Convenient method around the boolean Boolean.parseBoolean()
     *
     * @param value          of the xml attribute as a String
     * @param defaultToTrue  value returned if there is no value found
     * @return boolean
     */
    private boolean parseBoolean(@Nullable String value, boolean defaultToTrue) {
        return TextUtils.isEmpty(value)
                ? defaultToTrue
                : Boolean.parseBoolean(value);
    }

    /**
     * Returns the Extension XML text
     *
     * @return extension xml
     */
    private String readExtensionXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        StringBuilder sb = new StringBuilder();
        // The opening Extension tag was already consumed, and depth > 0 skips its closing tag.
        // Only the inner XML is kept, so <Extension><A x="1">hi</A></Extension> gives <A x="1"
        // >hi</A>.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG: {
                    depth--;
                    if (depth > 0) {
                        sb.append("</")
                                .append(parser.getName())
                                .append(">");
                    }
                    break;
                }
                case XmlPullParser.START_TAG: {
                    depth++;
                    StringBuilder attr = new StringBuilder();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        attr.append(parser.getAttributeName(i))
                                .append("=\"")
                                .append(parser.getAttributeValue(i))
                                .append("\" ");
                    }
                    // Every tag is written with a space after its name, even with no attributes,
                    // so <B/> becomes "<B ></B>".
                    sb.append("<")
                            .append(parser.getName())
                            .append(" ")
                            .append(attr.toString())
                            .append(">");
                    break;
                }
                default:
                    sb.append(parser.getText());
            }
        }
        return sb.toString();
    }

    /**
     * Remove a required element if it exists in the list
     *
     * @param name of the tag
     */
    private void removeRequired(@Nullable String name, @Nullable List<String> elementsPresent) {
        if (!TextUtils.isEmpty(name) && elementsPresent != null && !elementsPresent.isEmpty()) {
            // List.remove deletes one occurrence only, so a name listed twice must be found twice.
            elementsPresent.remove(name);
        }
    }
    // </editor-fold>
}
