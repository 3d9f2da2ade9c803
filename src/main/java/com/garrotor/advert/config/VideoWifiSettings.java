/*
 * Holds the Wi-Fi maximum bitrate, which defaults to 0, and the supported media types, which fall
 * back to "video/mp4" and "video/3gpp" when the list is missing or contains "all".
 */
package com.garrotor.advert.config;

import java.util.Arrays;
import java.util.List;

public class VideoWifiSettings extends BaseSettings {

    private static final String[] DEFAULT_MEDIA_TYPES = {"video/mp4", "video/3gpp"};

    private List<String> supportedMediaTypes;

    private int maxBitrate;

    /**
     * Initializes new instance of {@link VideoWifiSettings} class and parses default configuration
     *
     * @param defaultConfig default configuration
     */
    VideoWifiSettings(String defaultConfig) {
        super(defaultConfig);
    }

    /**
     * Parses configuration from the json
     *
     * @param config json to parse from
     */
    @Override
    void parseConfig(String config) {
        // The long result is narrowed to int, so only its low 32 bits are kept.
        maxBitrate = (int) JsonUtils.readLongValue(config, "max_bitrate", 0, 1);
        supportedMediaTypes = JsonUtils.readStringList(config, "supported_media_types", true, DEFAULT_MEDIA_TYPES);
        if (supportedMediaTypes == null || supportedMediaTypes.contains("all")) supportedMediaTypes = Arrays.asList(DEFAULT_MEDIA_TYPES);
    }

    public List<String> getSupportedMediaTypes() {
        return supportedMediaTypes;
    }

    public int getMaxBitrate() {
        return maxBitrate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VideoWifiSettings that = (VideoWifiSettings) o;

        if (maxBitrate != that.maxBitrate) return false;
        return !(supportedMediaTypes != null ? !supportedMediaTypes.equals(that.supportedMediaTypes) : that.supportedMediaTypes != null);
    }

    @Override
    public int hashCode() {
        int result = maxBitrate;
        result = 31 * result + (supportedMediaTypes != null ? supportedMediaTypes.hashCode() : 0);
        // maxBitrate is added a second time, so the hash is 32 * maxBitrate + listHash; for
        // example, a bitrate of 1000 contributes 32,000. Only fields that equals compares are
        // used, so equal objects still get equal hashes.
        result = maxBitrate + result;
        return result;
    }
}
