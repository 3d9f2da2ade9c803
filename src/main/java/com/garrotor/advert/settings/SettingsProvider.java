/*
 * Extends the weakly cached provider with four more products: payload manager, payload fail,
 * client settings and preferences storage. Each getter returns the cached instance while it is
 * still reachable, and otherwise builds and caches a new one with the given context. The
 * constructor passes its context to the base class, which runs the initialization before any
 * getter is used.
 */
package com.garrotor.advert.settings;

import android.content.Context;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * Provides cached settings instances, as defined in {@link AdSdkRegistry}.
 */
public final class SettingsProvider extends BaseSettingsProvider implements AdSdkRegistry {
    /**
     * These caches are separate from the base class ones, which are private. Each field is written
     * only by its matching getter, so the casts below succeed.
     */
    private WeakReference<BaseSettings<?>> clientSettingsCache;
    private WeakReference<BaseSettings<?>> preferencesStorageCache;
    private WeakReference<BaseSettings<?>> payloadFailCache;
    private WeakReference<BaseSettings<?>> payloadManagerCache;

    /**
     * Constructor for SettingsProvider.
     *
     * @param context an open Context.
     */
    public SettingsProvider(@NonNull Context context) {
        super(context);
    }

    /**
     * Duplicates the base class helper, which is private and so not visible here.
     */
    private BaseSettings<?> getCached(WeakReference<BaseSettings<?>> w) {
        return ((w != null) && (w.get() != null)) ? w.get() : null;
    }

    @Override
    public PayloadManagerSettings getPayloadManagerSettings(@NonNull Context context) {
        // Two calls in a row return the same PayloadManagerSettings while the first is still
        // referenced; after it is collected, the next call builds a new one from that call's
        // context.
        PayloadManagerSettings cached = (PayloadManagerSettings) getCached(payloadManagerCache);
        if (cached == null) {
            cached = new PayloadManagerSettings(context);
            payloadManagerCache = new WeakReference<>(cached);
        }
        return cached;
    }

    @Override
    public PayloadFailSettings getPayloadFailSettings(Context context) {
        PayloadFailSettings cached = (PayloadFailSettings) getCached(payloadFailCache);
        if (cached == null) {
            cached = new PayloadFailSettings(context);
            payloadFailCache = new WeakReference<>(cached);
        }
        return cached;
    }

    @Override
    public ClientSettings getClientSettings(@NonNull Context context) {
        ClientSettings cached = (ClientSettings) getCached(clientSettingsCache);
        if (cached == null) {
            cached = new ClientSettings(context);
            clientSettingsCache = new WeakReference<>(cached);
        }
        return cached;
    }

    @Override
    public PreferencesStorage getPreferencesStorage(Context context) {
        PreferencesStorage cached = (PreferencesStorage) getCached(preferencesStorageCache);
        if (cached == null) {
            cached = new PreferencesStorage(context);
            preferencesStorageCache = new WeakReference<>(cached);
        }
        return cached;
    }


}
