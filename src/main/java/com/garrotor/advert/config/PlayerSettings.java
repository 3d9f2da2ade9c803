package com.garrotor.advert.config;

import android.text.format.DateUtils;

public class PlayerSettings extends BaseSettings {

    /**
     * Time after which the controls are hidden (in milliseconds)
     */
    private long hideControlsAfter;

    private long timeout;

    /**
     * Flag to autoplay video on load
     */
    private boolean autoPlay;

    /**
     * Flag to start the video with audio on.
     */
    private boolean audioOnStart;

    /**
     * ExoPlayer enablement flag
     */
    private boolean exoPlayer;

    /**
     * Initializes new instance of {@link PlayerSettings} class and parses default configuration
     *
     * @param defaultConfig default configuration
     */
    PlayerSettings(String defaultConfig) {
        super(defaultConfig);
    }

    /**
     * Parses configuration from the json
     *
     * @param config json to parse from
     */
    @Override
    void parseConfig(String config) {
        // Unitless values are seconds, as the default: 5 * 1000 = 5000 ms, which is five seconds.
        hideControlsAfter = JsonUtils.readLongValue(config, "hide_controls_after", 5 * DateUtils.SECOND_IN_MILLIS, DateUtils.SECOND_IN_MILLIS);
        // The timeout uses the same five-second default as hideControlsAfter.
        timeout = JsonUtils.readLongValue(config, "timeout", 5 * DateUtils.SECOND_IN_MILLIS, DateUtils.SECOND_IN_MILLIS);
        autoPlay = JsonUtils.readBoolean(config, "auto_play", true);
        audioOnStart = JsonUtils.readBoolean(config, "audio_on_start", false);
        // ExoPlayer stays off unless the config enables it.
        exoPlayer = JsonUtils.readBoolean(config, "exo_player", false);
    }

    public long getHideControlsAfter() {
        return hideControlsAfter;
    }

    public long getTimeout() {
        return timeout;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isAudioOnStart() {
        return audioOnStart;
    }

    public boolean isExoPlayer() {
        return exoPlayer;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlayerSettings that = (PlayerSettings) o;

        if (hideControlsAfter != that.hideControlsAfter) return false;
        if (timeout != that.timeout) return false;
        if (autoPlay != that.autoPlay) return false;
        if (audioOnStart != that.audioOnStart) return false;
        return exoPlayer == that.exoPlayer;
    }

    @Override
    public int hashCode() {
        // This cast truncates the long rather than folding in its high bits as the timeout line
        // does.
        int result = (int) hideControlsAfter;
        result = 31 * result + (int) (timeout ^ (timeout >>> 32));
        result = 31 * result + (autoPlay ? 1 : 0);
        result = 31 * result + (audioOnStart ? 1 : 0);
        result = 31 * result + (exoPlayer ? 1 : 0);
        return result;
    }
}
