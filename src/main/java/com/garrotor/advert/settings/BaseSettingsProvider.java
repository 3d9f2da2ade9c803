/*
 * Builds each settings and storage object on first request and caches it behind a weak reference.
 * Repeated calls return the same instance while something else still holds it, and build a fresh
 * one once it has been collected. Each create method pairs with its own cache field. The
 * constructor runs AbstractConfigComponent.initialize before any object can be requested.
 */
package com.garrotor.advert.settings;

import android.content.Context;

import androidx.annotation.NonNull;

import com.garrotor.advert.reporting.AbstractConfigComponent;

import java.lang.ref.WeakReference;

/**
 * Creates settings instances and caches them behind weak references.
 */
abstract class BaseSettingsProvider implements ModuleFactory {
    /**
     * There is one weak cache per product type, and each field is written only by its matching
     * create method, which is why the cast on read succeeds.
     */
    private WeakReference<BaseSettings<?>> adLoaderCache;
    private WeakReference<BaseSettings<?>> storageReaderCache;
    private WeakReference<BaseSettings<?>> storageSessionCache;
    private WeakReference<BaseSettings<?>> demographicsReaderCache;
    private WeakReference<BaseSettings<?>> analyticsCache;
    private WeakReference<BaseSettings<?>> splashAdCache;
    private WeakReference<BaseSettings<?>> adminCache;
    private WeakReference<BaseSettings<?>> sessionCache;
    private WeakReference<BaseSettings<?>> verveApiCache;
    private WeakReference<BaseSettings<?>> configCache;
    private WeakReference<BaseSettings<?>> supportCache;

    /**
     * Default constructor. Always requires a Context.
     *
     * @param context an open Context.
     */
    public BaseSettingsProvider(@NonNull Context context) {
        // Runs once per provider, before any create method, using the context passed to the
        // constructor rather than the contexts of later calls.
        AbstractConfigComponent.initialize(context);
    }

    /**
     * Returns the cached object, or null when nothing was cached yet or the referent has been
     * cleared by garbage collection.
     */
    private BaseSettings<?> getCached(WeakReference<BaseSettings<?>> w) {
        return ((w != null) && (w.get() != null)) ? w.get() : null;
    }

    @Override
    public AdLoader createAdLoader(@NonNull Context context) {
        // This is the pattern every create method shares. The first call finds null, builds an
        // AdLoader with this context and caches it. A second call returns that same AdLoader if it
        // is still strongly reachable, and otherwise builds a new one.
        AdLoader cached = (AdLoader) getCached(adLoaderCache);
        if (cached == null) {
            // A later call's context is used only when a new instance has to be built.
            cached = new AdLoader(context);
            // Only a weak reference is kept, so the provider on its own never keeps a settings
            // object alive.
            adLoaderCache = new WeakReference<>(cached);
        }
        return cached;
    }

    @Override
    public StorageReader createStorageReader(@NonNull Context context) {
        StorageReader cached = (StorageReader) getCached(storageReaderCache);
        if (cached == null) {
            cached = new StorageReader(context);
            storageReaderCache = new WeakReference<>(cached);
        }
        return cached;
    }

    @Override
    public StorageSession createStorageSession(@NonNull Context context) {
        StorageSession cached = (StorageSession) getCached(storageSessionCache);
        if (cached == null) {
            cached = new StorageSession(context);
            storageSessionCache = new WeakReference<>(cached);
        }
        return cached;
    }

    @Override
    public DemographicsReader createDemographicsReader(@NonNull Context context) {
        DemographicsReader cached = (DemographicsReader) getCached(demographicsReaderCache);
        if (cached == null) {
            cached = new DemographicsReader(context);
            demographicsReaderCache = new WeakReference<>(cached);
        }
        return cached;
    }

    @Override
    public AnalyticsSettings createAnalyticsSettings(Context context) {
        AnalyticsSettings cached = (AnalyticsSettings) getCached(analyticsCache);
        if (cached == null) {
            cached = new AnalyticsSettings(context);
            analyticsCache = new WeakReference<>(cached);
        }
        return cached;
    }

    @Override
    public SplashAdSettings createSplashAdSettings(@NonNull Context context) {
        SplashAdSettings cached = (SplashAdSettings) getCached(splashAdCache);
        if (cached == null) {
            cached = new SplashAdSettings(context);
            splashAdCache = new WeakReference<>(cached);
        }
        return cached;
    }

    @Override
    public AdminSettings createAdminSettings(@NonNull Context context) {
        AdminSettings cached = (AdminSettings) getCached(adminCache);
        if (cached == null) {
            cached = new AdminSettings(context);
            adminCache = new WeakReference<>(cached);
        }
        return cached;
    }

    @Override
    public SessionSettings createSessionSettings(@NonNull Context context) {
        SessionSettings cached = (SessionSettings) getCached(sessionCache);
        if (cached == null) {
            cached = new SessionSettings(context);
            sessionCache = new WeakReference<>(cached);
        }
        return cached;
    }

    @Override
    public VerveApiSettings createVerveApiSettings(@NonNull Context context) {
        VerveApiSettings cached = (VerveApiSettings) getCached(verveApiCache);
        if (cached == null) {
            cached = new VerveApiSettings(context);
            verveApiCache = new WeakReference<>(cached);
        }
        return cached;
    }

    @Override
    public ConfigSettings createConfigSettings(@NonNull Context context) {
        ConfigSettings cached = (ConfigSettings) getCached(configCache);
        if (cached == null) {
            cached = new ConfigSettings(context);
            configCache = new WeakReference<>(cached);
        }
        return cached;
    }

    @Override
    public SupportSettings createSupportSettings(@NonNull Context context) {
        SupportSettings cached = (SupportSettings) getCached(supportCache);
        if (cached == null) {
            cached = new SupportSettings(context);
            supportCache = new WeakReference<>(cached);
        }
        return cached;
    }

}
