package com.garrotor.advert.config;

public class LogLevelSetting extends BaseSettings {

    private int logLevel;

    LogLevelSetting(String config) {
        super(config);
    }

    @Override
    void parseConfig(String config) {
        // A missing level reads as null, which matches none of the names below.
        String settings = JsonUtils.readString(config, "level", false, null);

        // Names match ignoring case. Anything unrecognised, including null, gets 4, the same value
        // as info.
        if ("info".equalsIgnoreCase(settings)) {
            logLevel = 4;
        } else if ("warning".equalsIgnoreCase(settings)) {
            logLevel = 5;
        } else if ("error".equalsIgnoreCase(settings)) {
            logLevel = 6;
        } else {
            logLevel = 4;
        }
    }

    public int getLogLevel() {
        return logLevel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LogLevelSetting that = (LogLevelSetting) o;

        return logLevel == that.logLevel;

    }

    @Override
    public int hashCode() {
        return logLevel;
    }
}
