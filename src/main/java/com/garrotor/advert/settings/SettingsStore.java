package com.garrotor.advert.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Constructor;

/**
 * A settings store: one SharedPreferences file, read through the typed get methods and written
 * through the store's editor. Values written or read with the flag set are kept encrypted by
 * {@link CryptoHelper}, together with the store's key, so a value only reads back in its own store.
 */
abstract class SettingsStore<T extends BaseEditor>
{
    /**
     * Version of the stored data; a file with a lower version is upgraded when it is opened.
     */
    private static final int DATA_VERSION = 1;
    /**
     * Kept in the store's own file as a plain int, beside the data it versions.
     */
    private static final String VERSION_KEY = "SettingsStore.DataVersion";

    private final SharedPreferences prefs;
    private final Class<? extends T> editorClass;
    private final CryptoHelper crypto = new CryptoHelper();

    SettingsStore(@NonNull Context context, Class<? extends T> editorClass)
    {
        this.editorClass = editorClass;
        // Called from the constructor before the subclass constructor runs, so
        // getPreferencesName() and upgrade() must not depend on subclass fields.
        prefs = context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        // A new file has no version and reads as 0, so upgrade() also runs once for a fresh, empty
        // file.
        if(prefs.getInt(VERSION_KEY, 0) < DATA_VERSION)
        {
            SharedPreferences.Editor upgradingEditor = prefs.edit();
            upgrade(context, prefs, upgradingEditor);
            // The new version goes into the same editor as the upgrade's changes and is committed
            // at once, so both are stored together. If upgrade() throws, nothing is committed and
            // the upgrade runs again the next time the store is opened.
            upgradingEditor.putInt(VERSION_KEY, DATA_VERSION).commit();
        }
    }

    /**
     * @return the name of the SharedPreferences file of the store
     */
    abstract String getPreferencesName();

    /**
     * @return the store's key, encrypted with each value
     */
    abstract String getEncryptionKey();

    /**
     * Brings the data of an older version up to date.
     */
    protected abstract void upgrade(@NonNull Context context, @NonNull SharedPreferences prefs, @NonNull SharedPreferences.Editor upgradingEditor);

    /**
     * Removes the stores that older versions kept their payloads in.
     */
    protected abstract void clearLegacyPayloadStores(@NonNull Context context);

    /**
     * Copies and converts the data of an older version into the editor. Version 1 is the first
     * stored version, so there is nothing to convert yet.
     */
    void migrate(@NonNull Context context, @NonNull SharedPreferences prefs, @NonNull SharedPreferences.Editor upgradingEditor)
    {
    }

    /**
     * @return a new editor of this store; its changes are stored by commit() or apply()
     */
    public T edit(@NonNull Context context)
    {
        try
        {
            // Every editor class must declare a constructor taking exactly one DataBuilder, as
            // PreferencesEditor does. That constructor may be package-private because it is made
            // accessible here.
            Constructor<? extends T> constructor = editorClass.getDeclaredConstructor(DataBuilder.class);
            constructor.setAccessible(true);
            // Each editor gets its own Builder and so its own SharedPreferences editor; puts in
            // one editor are not seen by another.
            return constructor.newInstance(new Builder());
        }
        catch(ReflectiveOperationException e)
        {
            // A missing or failing editor constructor surfaces as an unchecked exception, not as a
            // null editor.
            throw new IllegalStateException("No editor for " + getPreferencesName(), e);
        }
    }

    boolean has(String key)
    {
        // Looks only at the key, so it is true even for a value that fails to decrypt and reads as
        // null.
        return prefs.contains(key);
    }

    @Nullable
    String get(String key, @Nullable String defValue, boolean encrypted)
    {
        // Returns defValue both when the key is missing and when an encrypted value fails the
        // store-key check in decrypt().
        String value = encrypted ? decrypt(prefs.getString(key, null)) : prefs.getString(key, null);
        return value != null ? value : defValue;
    }

    int get(String key, int defValue, boolean encrypted)
    {
        if(!encrypted)
            return prefs.getInt(key, defValue);
        try
        {
            // A missing value gives null here, and Integer.parseInt(null) throws
            // NumberFormatException, so both missing and non-numeric values fall back to defValue.
            return Integer.parseInt(get(key, null, true));
        }
        catch(NumberFormatException e)
        {
            return defValue;
        }
    }

    long get(String key, long defValue, boolean encrypted)
    {
        if(!encrypted)
            return prefs.getLong(key, defValue);
        try
        {
            // As with int, a null or non-numeric value makes parseLong throw, and defValue is
            // returned.
            return Long.parseLong(get(key, null, true));
        }
        catch(NumberFormatException e)
        {
            return defValue;
        }
    }

    boolean get(String key, boolean defValue, boolean encrypted)
    {
        if(!encrypted)
            return prefs.getBoolean(key, defValue);
        String value = get(key, null, true);
        // Boolean.parseBoolean is true only for "true", ignoring case; any other stored text reads
        // as false, not as defValue.
        return value != null ? Boolean.parseBoolean(value) : defValue;
    }

    /**
     * @return the value, or null if it is missing or was not encrypted in this store
     */
    @Nullable
    private String decrypt(@Nullable String stored)
    {
        String text = crypto.decrypt(stored);
        // The store key is a prefix of the plain text. For example, with key "k" the value "5" is
        // stored as encrypt("k5"); decrypting gives "k5", which is returned as "5". Text without
        // the prefix is rejected.
        return text != null && text.startsWith(getEncryptionKey()) ? text.substring(getEncryptionKey().length()) : null;
    }

    /**
     * The store's DataBuilder: puts wait in a SharedPreferences editor until commit() or apply(),
     * flush() drops them, clear() removes all data of the store at once.
     */
    private final class Builder implements DataBuilder<Builder>
    {
        /**
         * Created with the Builder; commit() and apply() keep using it, and only flush() replaces
         * it.
         */
        private SharedPreferences.Editor editor = prefs.edit();

        @Override
        public Builder remove(String key)
        {
            editor.remove(key);
            return this;
        }

        @Override
        public Builder put(String key, boolean value, boolean encrypt)
        {
            if(encrypt)
                return put(key, String.valueOf(value), true);
            editor.putBoolean(key, value);
            return this;
        }

        @Override
        public Builder put(String key, long value, boolean encrypt)
        {
            if(encrypt)
                return put(key, String.valueOf(value), true);
            editor.putLong(key, value);
            return this;
        }

        @Override
        public Builder put(String key, float value, boolean encrypt)
        {
            if(encrypt)
                return put(key, String.valueOf(value), true);
            editor.putFloat(key, value);
            return this;
        }

        @Override
        public Builder put(String key, int value, boolean encrypt)
        {
            if(encrypt)
                return put(key, String.valueOf(value), true);
            editor.putInt(key, value);
            return this;
        }

        @Override
        public Builder put(String key, String value, boolean encrypt)
        {
            // A null value removes the key, whether or not it was to be encrypted.
            if(value == null)
                editor.remove(key);
            else
                editor.putString(key, encrypt ? crypto.encrypt(getEncryptionKey() + value) : value);
            return this;
        }

        @Override
        public Builder commit()
        {
            editor.commit();
            return this;
        }

        @Override
        public Builder apply()
        {
            editor.apply();
            return this;
        }

        @Override
        public Builder flush()
        {
            // Drops the pending puts by starting a new editor. Values already committed or applied
            // stay.
            editor = prefs.edit();
            return this;
        }

        @Override
        public Builder clear()
        {
            // Runs on a separate editor and commits at once, ignoring pending puts: a later
            // commit() of this builder still writes them. It also removes the version key, so the
            // next opening of the store runs upgrade() again.
            prefs.edit().clear().commit();
            return this;
        }
    }
}
