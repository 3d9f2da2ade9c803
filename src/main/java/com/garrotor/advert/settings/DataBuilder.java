package com.garrotor.advert.settings;

/**
 * A fluent key-value store editor. Every method returns T so calls can be chained; writes made
 * with requiresCommit false wait until commit() and are dropped by flush().
 */
public interface DataBuilder<T extends DataBuilder> {

    /**
     * Remove a storage key
     * @param key
     */
    T remove(String key);

    /**
     * {@link #put(String, String, boolean)}
     */
    T put(String key, boolean value, boolean requiresCommit);

    /**
     * {@link #put(String, String, boolean)}
     */
    T put(String key, long value, boolean requiresCommit);

    /**
     * {@link #put(String, String, boolean)}
     */
    T put(String key, float value, boolean requiresCommit);

    /**
     * {@link #put(String, String, boolean)}
     */
    T put(String key, int value, boolean requiresCommit);

    /**
     * Stores keyValue data
     * @param key
     * @param value
     * @param requiresCommit
     *      Pass `true` if the data should be stored immediately, `false` otherwise
     */
    T put(String key, String value, boolean requiresCommit);

    /**
     * Commits all the pending change
     */
    T commit();

    /**
     * Commits all the pending changes in the background
     */
    T apply();

    /**
     * Wipes all the pending changes
     */
    T flush();

    /**
     * Removes all data
     */
    T clear();
}
