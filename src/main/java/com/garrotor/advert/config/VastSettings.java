/*
 * Reads the VAST wrapper nesting limit and the lists of elements that wrapper and inline responses
 * must contain. A list that contains "none" is cleared to null, which removes that requirement.
 */
package com.garrotor.advert.config;

import java.util.List;

/**
 * Configuration for VAST.
 */
public class VastSettings extends BaseSettings {

    /**
     * These defaults apply when the config omits the corresponding list.
     */
    private static final String[] WRAPPER_REQUIRED_ELEMENTS = {"VASTAdTagURI"};
    private static final String[] INLINE_REQUIRED_ELEMENTS = {"MediaFile"};

    /**
     * The elements that must be returned in VAST package.
     */
    private List<String> requiredElementsWrapper;
    /**
     * Null after parsing when the configured list contains "none"; the getters then return null
     * rather than an empty list.
     */
    private List<String> requiredElementsInline;

    /**
     * Maximum number of nested wrappers.
     */
    private int wrapperLimit;

    /**
     * Initializes new instance of a {@link VastSettings} class and parses default configuration
     *
     * @param defaultConfig default configuration
     */
    VastSettings(String defaultConfig) {
        super(defaultConfig);
    }

    /**
     * Parses configuration from json.
     *
     * @param config string in json format to parse from.
     */
    @Override
    void parseConfig(String config) {
        // Defaults to 5 nested wrappers; the long result is narrowed to int, which keeps only its
        // low 32 bits if the value is very large.
        wrapperLimit = (int) JsonUtils.readDigitsLong(config, "wrapper_limit", 5);
        requiredElementsWrapper = JsonUtils.readStringList(config, "required_elements_wrapper", false, WRAPPER_REQUIRED_ELEMENTS);
        // "none" anywhere in the list clears it, so ["VASTAdTagURI", "none"] becomes null just as
        // ["none"] does.
        if (requiredElementsWrapper != null && requiredElementsWrapper.contains("none")) requiredElementsWrapper = null;
        requiredElementsInline = JsonUtils.readStringList(config, "required_elements_inline", false, INLINE_REQUIRED_ELEMENTS);
        if (requiredElementsInline != null && requiredElementsInline.contains("none")) requiredElementsInline = null;
    }

    public int getWrapperLimit() {
        return wrapperLimit;
    }

    public List<String> getRequiredElementsWrapper() {
        return requiredElementsWrapper;
    }

    public List<String> getRequiredElementsInline() {
        return requiredElementsInline;
    }

    /**
     * Treats two null lists as equal, so two configs that both use "none" compare equal; hashCode
     * maps null to 0 for the same reason.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VastSettings that = (VastSettings) o;

        if (wrapperLimit != that.wrapperLimit) return false;
        if (requiredElementsWrapper != null ? !requiredElementsWrapper.equals(that.requiredElementsWrapper) : that.requiredElementsWrapper != null)
            return false;
        return !(requiredElementsInline != null ? !requiredElementsInline.equals(that.requiredElementsInline) : that.requiredElementsInline != null);
    }

    @Override
    public int hashCode() {
        int result = wrapperLimit;
        result = 31 * result + (requiredElementsWrapper != null ? requiredElementsWrapper.hashCode() : 0);
        result = 31 * result + (requiredElementsInline != null ? requiredElementsInline.hashCode() : 0);
        return result;
    }
}
