package com.garrotor.advert.config;

import java.util.List;

/**
 * Sessions config
 */
public class SessionsConfig extends PrefixFilter {

    /**
     * Used when no include or exclude lists are given.
     */
    SessionsConfig() {
        super();
    }

    SessionsConfig(List<String> include, List<String> exclude) {
        super(include, exclude);
    }

    @Override
    void initFlags() {
        // The prefix has no fields of its own; it is switched on or off as a whole.
    }

    @Override
    String getPrefix() {
        return "sessions";
    }
}
