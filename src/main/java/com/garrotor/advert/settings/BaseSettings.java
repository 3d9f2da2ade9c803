package com.garrotor.advert.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/**
 * The base class for settings classes.
 */
abstract class BaseSettings<T extends BaseEditor> extends SettingsStore<T>
{
	BaseSettings(@NonNull Context context, Class<? extends T> editorClass)
	{
		super(context, editorClass);
	}

	/**
	 * Upgrades a particular prefs store; the payload manager store also clears the legacy payload stores.
	 *
	 * @param context the Context to use
	 * @param prefs an open SharedPreferences file
	 * @param upgradingEditor a SharedPreferences.Editor that should be open and ready for saving the converted data
	 */
    @Override
    protected void upgrade(@NonNull Context context, @NonNull SharedPreferences prefs, @NonNull SharedPreferences.Editor upgradingEditor)
	{
        // Only the payload manager store deletes the legacy stores, before its own data is
        // migrated.
        if(getPreferencesName().equals("PayloadManager.Settings"))
        {
            clearLegacyPayloadStores(context);
            migrate(context, prefs, upgradingEditor);
        }
        else
        {
            migrate(context, prefs, upgradingEditor);
        }
	}

    @Override
    protected void clearLegacyPayloadStores(@NonNull Context context)
    {
        // Each legacy name has the form payload_<name>_settings, e.g. payload_battery_settings.
        clearPreferences(context, String.format("payload_%s_settings", "applicationDetails"));
        clearPreferences(context, String.format("payload_%s_settings", "battery"));
        clearPreferences(context, String.format("payload_%s_settings", "demographics"));
        clearPreferences(context, String.format("payload_%s_settings", "device"));
        clearPreferences(context, String.format("payload_%s_settings", "heading"));
        clearPreferences(context, String.format("payload_%s_settings", "integrationDetails"));
        clearPreferences(context, String.format("payload_%s_settings", "location"));
        clearPreferences(context, String.format("payload_%s_settings", "processes"));
        clearPreferences(context, String.format("payload_%s_settings", "sessions"));
        clearPreferences(context, String.format("payload_%s_settings", "settings"));
    }

    private void clearPreferences(@NonNull Context context, String name)
    {
        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // Stores that are already empty are not rewritten; the clear is applied asynchronously.
        if(!prefs.getAll().isEmpty())
            prefs.edit().clear().apply();
    }
}
