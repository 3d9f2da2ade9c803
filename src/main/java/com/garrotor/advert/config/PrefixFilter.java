package com.garrotor.advert.config;

import java.util.ArrayList;
import java.util.List;

/**
 * PrefixFilter is a class that uses include and exclude filters on prefix names to enable or disable certain fields.
 * Override this class to indicate a filter with a particular prefix.
 * <p/>
 * Only filter entries starting with the prefix are kept. Without an include filter the prefix is enabled
 * unless the exclude filter names the prefix itself. A non-empty include filter enables the prefix only
 * if one of its entries starts with the prefix.
 */
abstract public class PrefixFilter {

    /**
     * Filter entries starting with the prefix which should be included.
     */
    protected List<String> included;
    /**
     * Filter entries starting with the prefix which should not be included.
     */
    protected List<String> excluded;

    /**
     * Sets whether the entire prefix is enabled or not.
     */
    protected boolean enabled;

    /**
     * Return name of the prefix, e.g. entries with "applicationDetails_x" have prefix "applicationDetails".
     *
     * @return name of block of data with prefix to be checked.
     */
    abstract String getPrefix();

    PrefixFilter() {
    }

    PrefixFilter(List<String> configIncludeFilter, List<String> configExcludeFilter) {
        // The no-argument constructor skips this, so enabled stays false and every flag stays
        // false.
        load(configIncludeFilter, configExcludeFilter);
        if (enabled) {
            initFlags();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * A prefix match is a plain startsWith, so "device" also matches "devices_x" or the bare
     * "device".
     */
    protected void load(List<String> configIncludeFilter, List<String> configExcludeFilter) {
        if (configIncludeFilter != null) {
            for (String s : configIncludeFilter) {
                if (s.startsWith(getPrefix())) {
                    if (included == null) {
                        included = new ArrayList<>();
                    }
                    included.add(s);
                }
            }
        }

        if (configExcludeFilter != null) {
            for (String s : configExcludeFilter) {
                if (s.startsWith(getPrefix())) {
                    if (excluded == null) {
                        excluded = new ArrayList<>();
                    }
                    excluded.add(s);
                }
            }
        }

        // default to enabled if no filter set
        enabled = configIncludeFilter == null || configIncludeFilter.isEmpty();

        // an included entry with this prefix enables it
        if (included != null && containsPrefix(included)) {
            enabled = true;
        }
        // check for overall prefix in exclude list ( { "prefix", "entry1" } )
        else if (excluded != null && excluded.contains(getPrefix())) {
            enabled = false;
        }
        // exclude entries exist but none starts with this prefix, enable
        else if (excluded != null && !containsPrefix(excluded)) {
            enabled = true;
        }
    }

    private boolean containsPrefix(List<String> filters) {
        if (filters != null) {
            final String prefix = getPrefix();
            for (String f : filters) {
                if (f.startsWith(prefix)) {
                    return true;
                }
            }
        }

        return false;
    }

    protected boolean isIncluded(String key) {
        // Parsed as (included and contains) or no exclusions or not excluded. So a key is included
        // unless it is explicitly excluded, even with an include list.
        return included != null && included.contains(key) ||
                excluded == null || !excluded.contains(key);
    }

    /**
     * Initialize the flags for the keys specified by the filters.
     * Only called when the filter is enabled.
     */
    abstract void initFlags();

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PrefixFilter that = (PrefixFilter) o;

        if (enabled != that.enabled) {
            return false;
        }
        if (included != null ? !included.equals(that.included) : that.included != null) {
            return false;
        }
        return excluded != null ? excluded.equals(that.excluded) : that.excluded == null;

    }

    @Override
    public int hashCode() {
        int result = included != null ? included.hashCode() : 0;
        result = 31 * result + (excluded != null ? excluded.hashCode() : 0);
        result = 31 * result + (enabled ? 1 : 0);
        return result;
    }
}
