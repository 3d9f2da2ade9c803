/*
 * Holds the playable media types and a maximum bitrate for each cellular connection class, read
 * from JSON with fixed defaults. A media list that is missing or contains "all" is replaced by the
 * two default types, so the list is never null after parsing. The bitrates default to 80, 300,
 * 400, 5000 and 50000 for slow 2G, 2G, slow 3G, 3G and 4G.
 */
package com.garrotor.advert.config;

import java.util.Arrays;
import java.util.List;

public class VideoCellularSettings extends BaseSettings {

    /**
     * Used through Arrays.asList as the fallback, which gives a fixed-size list backed by this
     * array.
     */
    private static final String[] DEFAULT_MEDIA_TYPES = {"video/mp4", "video/3gpp"};

    private List<String> supportedMediaTypes;

    /**
     * Maximal bitrate on slow 2g connection.
     */
    private int maxBitrateSlow2g;

    /**
     * Maximal bitrate on 2g connection.
     */
    private int maxBitrate2g;

    /**
     * Maximal bitrate on slow 3g connection.
     */
    private int maxBitrateSlow3g;

    /**
     * Maximal bitrate on 3g connection.
     */
    private int maxBitrate3g;

    /**
     * Maximal bitrate on 4g connection.
     */
    private int maxBitrate4g;

    /**
     * Initializes new instance of {@link VideoCellularSettings} class and parses default configuration
     *
     * @param defaultConfig default configuration
     */
    VideoCellularSettings(String defaultConfig) {
        super(defaultConfig);
    }

    /**
     * Parses configuration from the json
     *
     * @param config json to parse from
     */
    @Override
    void parseConfig(String config) {

        // "all" means "use the defaults", so ["all", "video/webm"] still becomes ["video/mp4",
        // "video/3gpp"].
        supportedMediaTypes = JsonUtils.readStringList(config, "supported_media_types", true, DEFAULT_MEDIA_TYPES);
        if (supportedMediaTypes == null || supportedMediaTypes.contains("all")) supportedMediaTypes = Arrays.asList(DEFAULT_MEDIA_TYPES);

        // Each bitrate is read as a long with 1 as the last argument and cast to int, which keeps
        // only the low 32 bits when the value is out of int range.
        maxBitrateSlow2g = (int) JsonUtils.readLongValue(config, "max_bitrate_slow_2g", 80, 1);
        maxBitrate2g = (int) JsonUtils.readLongValue(config, "max_bitrate_2g", 300, 1);
        maxBitrateSlow3g = (int) JsonUtils.readLongValue(config, "max_bitrate_slow_3g", 400, 1);
        maxBitrate3g = (int) JsonUtils.readLongValue(config, "max_bitrate_3g", 5000, 1);
        maxBitrate4g = (int) JsonUtils.readLongValue(config, "max_bitrate_4g", 50000, 1);
    }

    public List<String> getSupportedMediaTypes() {
        return supportedMediaTypes;
    }

    public int getMaxBitrateSlow2g() {
        return maxBitrateSlow2g;
    }

    public int getMaxBitrate2g() {
        return maxBitrate2g;
    }

    public int getMaxBitrateSlow3g() {
        return maxBitrateSlow3g;
    }

    public int getMaxBitrate3g() {
        return maxBitrate3g;
    }

    public int getMaxBitrate4g() {
        return maxBitrate4g;
    }

    /**
     * Compares all five bitrates and then the media list; the list check is null-safe even though
     * parsing always sets the list.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VideoCellularSettings that = (VideoCellularSettings) o;

        if (maxBitrateSlow2g != that.maxBitrateSlow2g) return false;
        if (maxBitrate2g != that.maxBitrate2g) return false;
        if (maxBitrateSlow3g != that.maxBitrateSlow3g) return false;
        if (maxBitrate3g != that.maxBitrate3g) return false;
        if (maxBitrate4g != that.maxBitrate4g) return false;
        return !(supportedMediaTypes != null ? !supportedMediaTypes.equals(that.supportedMediaTypes) : that.supportedMediaTypes != null);
    }

    /**
     * Combines the same six fields that equals compares with the 31 multiplier.
     */
    public int hashCode() {
        int result = maxBitrateSlow2g;
        result = 31 * result + maxBitrate2g;
        result = 31 * result + maxBitrateSlow3g;
        result = 31 * result + maxBitrate3g;
        result = 31 * result + maxBitrate4g;
        result = 31 * result + (supportedMediaTypes != null ? supportedMediaTypes.hashCode() : 0);
        return result;
    }
}
