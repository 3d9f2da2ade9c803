package com.garrotor.advert.vast;

import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Class containing the various static values for defining various vast parameters
 */
public class VastTypes  {

    /**
     * The different types of tracking events.
     */
    public static final class TrackingEvent {

        /**
         * Parses a tracking event name.
         * @param txt the event name
         * @return the index of the event, or -1 if it is unknown
         */
        static int parseTrackingEvent(String txt) {
            // A null or empty name gives -1, the same result as an unknown name.
            if (TextUtils.isEmpty(txt))
                return -1;

            // Matching is exact and case-sensitive.
            switch (txt) {
                case "acceptInvitation":
                    return 15;
                case "close":
                    return 16;
                case "collapse":
                    return 14;
                case "complete":
                    return 5;
                case "creativeView":
                    return 0;
                case "exitFullscreen":
                    return 12;
                case "expand":
                    return 13;
                case "firstQuartile":
                    return 2;
                case "fullscreen":
                    return 11;
                case "midpoint":
                    return 3;
                case "mute":
                    return 6;
                case "pause":
                    return 8;
                case "progress":
                    return 18;
                case "resume":
                    return 10;
                case "rewind":
                    return 9;
                case "skip":
                    return 17;
                case "start":
                    return 1;
                case "thirdQuartile":
                    return 4;
                case "unmute":
                    return 7;
            }
            return -1;
        }
    }

    public static final class VastVersionName {

        /**
         * Converts a vast version into a string.
         * @param vastVersion The major version of the vast tag
         * @return a String representation of the Vast Tag
         */
        public static String toVastVersionString(int vastVersion) {
            // Every version, including unknown ones, gives "vast2.0".
            switch (vastVersion) {
                case 2:
                case 3:
                case 4:
                default:
                    return "vast2.0";
            }
        }
    }

    /**
     * Placement types.
     */
    public static final class PlacementType {
        @IntDef(value = {_STREAM, BANNER, ARTICLE, FEED, FLOAT})
        @Retention(value = RetentionPolicy.SOURCE)
        public @interface PlacementEnumeration {}

        /**
         * The internal values
         */
        private static final int _STREAM = 0;
        private static final int BANNER = 1;
        private static final int ARTICLE = 2;
        private static final int FEED = 3;
        private static final int FLOAT = 4;

        public static final String STREAM = "stream";

        /**
         * Converts a placement type into a string.
         * @param placementType the enumeration of the placement types
         * @return the name associated with the argument.
         */
        public static String toPlacementName(@IntRange(from=0, to=4) @PlacementEnumeration int placementType) {
            // A value outside 0 to 4 falls back to "stream".
            switch (placementType) {
                case _STREAM:
                    return STREAM;
                case BANNER:
                    return "banner";
                case ARTICLE:
                    return "article";
                case FEED:
                    return "feed";
                case FLOAT:
                    return "floating";
            }
            return STREAM;
        }
    }

    /**
     * Mime type enumeration used by {@link VastCreative}.
     */
    public static class VideoMimeType {
        @IntDef(value = {_3GPP, MP4, UNKNOWN})
        @Retention(value = RetentionPolicy.SOURCE)
        public @interface MimeType {}

        static final int _3GPP = 0;
        static final int MP4 = 1;
        static final int UNKNOWN = -1;

        /**
         * Parse the mime type.  Only mp4 and 3gp are recognized.
         * @param creative the mime type string
         * @return the mime type
         */
        static @MimeType int parseMimeType(@NonNull String creative) {
            // The check runs the other way round: it asks whether the known type ends with the
            // given text. So "mp4" matches MP4 and "3gp" matches _3GPP.
            if ("video/3gpp".endsWith(creative) || "video/3gp".endsWith(creative))
                return _3GPP;
            else if ("video/mp4".endsWith(creative))
                return MP4;
            return UNKNOWN;
        }

        /**
         * Convert the mime type to the mime string
         * @param mimeType the mime type used to define the file type
         * @return the mime string
         */
        public static String toMimeType(@IntRange(from=0, to=1) @MimeType int mimeType) {
            // UNKNOWN and any value outside the range map to "video/mp4".
            switch (mimeType) {
                case VideoMimeType.UNKNOWN:
                    return "video/mp4";
                case VideoMimeType._3GPP:
                    return "video/3gpp";
                case VideoMimeType.MP4:
                    return "video/mp4";
                default:
                    return "video/mp4";
            }
        }
    }

    /**
     * Define the various click stream types that are defined in the vast specs
     */
    static final class ClickType {
        @IntDef(value = {CLICK_THROUGH, CLICK_TRACKING, CLICK_CUSTOM, CLICK_UNKNOWN})
        @Retention(value = RetentionPolicy.SOURCE)
        public @interface ClickTypeDef {}

        static final int CLICK_THROUGH = 0;
        static final int CLICK_TRACKING = 1;
        static final int CLICK_CUSTOM = 2;
        static final int CLICK_UNKNOWN = -1;

        static @ClickTypeDef
        int parseClickType(String type) {
            // Null, empty or unrecognised names give CLICK_UNKNOWN. Matching is case-sensitive.
            if (TextUtils.isEmpty(type))
                return CLICK_UNKNOWN;

            switch (type) {
                case "ClickThrough":
                    return CLICK_THROUGH;
                case "ClickTracking":
                    return CLICK_TRACKING;
                case "CustomClick":
                    return CLICK_CUSTOM;
            }
            return CLICK_UNKNOWN;
        }
    }
    /**
     * Define the various delivery types that are defined in the vast specs
     */
    public static final class DeliveryType {
        @IntDef(value = {STREAM, PROGRESSIVE})
        @Retention(value = RetentionPolicy.SOURCE)
        public @interface DeliveryTypeDef {}

        static final int STREAM = 0;
        static final int PROGRESSIVE = 1;

        static @DeliveryTypeDef int parseDeliveryType(String type) {
            // Null, empty or unknown values default to PROGRESSIVE.
            if (TextUtils.isEmpty(type))
                return PROGRESSIVE;

            switch (type) {
                case "streaming":
                    return STREAM;
                case "progressive":
                    return PROGRESSIVE;
            }
            return PROGRESSIVE;
        }

        /**
         * Any value other than STREAM is named "progressive".
         */
        public static String deliveryTypeName(@IntRange(from=0, to=1) @DeliveryTypeDef int deliveryType) {
            switch (deliveryType) {
                case STREAM:
                    return "streaming";
                case PROGRESSIVE:
                    return "progressive";
                default:
                    return "progressive";
            }
        }
    }

    /**
     * Helper to parse the vast version
     */
    static final class VastVersionParser {
        /**
         * Only the major version is read. For example, "3.0" gives 3, while "1.0", null or empty
         * give -1.
         */
        static int parseVastVersion(String vastVersion) {
            if (!TextUtils.isEmpty(vastVersion)) {
                if (vastVersion.startsWith("2.")) {
                    return 2;
                } else if (vastVersion.startsWith("3.")) {
                    return 3;
                } else if (vastVersion.startsWith("4.")) {
                    return 4;
                }
            }
            return -1;
        }
    }
}
