package com.garrotor.advert.vast;

import org.xmlpull.v1.XmlPullParserException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the viewability keys of an ad in the inner XML of its VAST Extensions (the ad's
 * categories): the value of a key is the text of the first element named after it, for example
 * {@code <zMoatVERVECampaign>spring</zMoatVERVECampaign>}; the vendor's ids come from the
 * AdVerifications there.
 */
class MoatKeyResolver {

    private final String vendorId;
    /**
     * Keeps ids in the order they were first found, and drops duplicates across calls. The set
     * grows with every resolve call and is never cleared.
     */
    private final Collection<String> vendorIds = new LinkedHashSet<>();

    /**
     * @param partnerCode the viewability partner code; the keys are the same for every partner
     */
    MoatKeyResolver(String vendorId, String partnerCode) {
        this.vendorId = vendorId;
    }

    List<String> resolveLevelKeys(List<String> categories, List<String> levelKeys) throws XmlPullParserException {
        collectVendorIds(categories);
        return resolve(categories, levelKeys);
    }

    List<String> resolveSlicerKeys(List<String> categories, List<String> slicerKeys) throws XmlPullParserException {
        collectVendorIds(categories);
        return resolve(categories, slicerKeys);
    }

    /**
     * @return the vendor's ids found so far, each once
     */
    Collection<String> getVendorIds() {
        return vendorIds;
    }

    /**
     * The value of each key, in the order of the keys; "" for a key not found.
     */
    private List<String> resolve(List<String> categories, List<String> keys) {
        List<String> values = new ArrayList<>();
        for (String key : keys) {
            // The key is quoted, so regex characters in it match literally. \b stops key "k" from
            // matching <kx>. The text may not contain '<', so an element holding child elements or
            // CDATA is not matched. For example, <k id="1"> a </k> gives "a".
            Pattern element = Pattern.compile("<" + Pattern.quote(key) + "\\b[^>]*>([^<]*)</" + Pattern.quote(key) + ">");
            String value = "";
            for (String category : categories) {
                Matcher matcher = element.matcher(category);
                // The first category containing the key wins; later ones are not searched.
                if (matcher.find()) {
                    value = matcher.group(1).trim();
                    break;
                }
            }
            // Added for every key, even when none is found, so the result always has one value per
            // key.
            values.add(value);
        }
        return values;
    }

    /**
     * An id is the value of a "[MOAT]id=value" part of the categories, for the id of a
     * ViewableImpression of one of the vendor's Verifications.
     */
    private void collectVendorIds(List<String> categories) throws XmlPullParserException {
        AdVerificationParser parser = new AdVerificationParser(vendorId, "");
        // Parses again on every resolve call. The set above keeps each id once.
        vendorIds.addAll(parser.parseVerifications(categories, categories));
    }
}
