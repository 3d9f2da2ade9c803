package com.calvabex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database. Its creation and upgrades are reported to the registered listener, so
 * content cached under an older database is treated as stale.
 */
public class Database extends SQLiteOpenHelper {

    /**
     * Hears when the database was created or upgraded.
     */
    public interface DatabaseChangeListener {
        void onDatabaseChanged();
    }

    private static final String DATABASE_NAME = "mflib_common.db";
    /**
     * Raising this version makes SQLiteOpenHelper call onUpgrade on existing installs, which
     * reports a change to the listener.
     */
    private static final int DATABASE_VERSION = 1;

    private static DatabaseChangeListener listener;
    private static Database database;

    private Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Set this before initDatabase, or the listener misses the create or upgrade.
     */
    public static void setDatabaseChangeListener(DatabaseChangeListener databaseChangeListener) {
        listener = databaseChangeListener;
    }

    /**
     * Opens the database, creating or upgrading it first when needed; one opened before is closed.
     */
    public static synchronized void initDatabase(Context context) {
        // Closing first keeps only one helper open when initDatabase runs again.
        if (database != null) {
            database.close();
        }
        database = new Database(context.getApplicationContext());
        // This opens the file now, so onCreate or onUpgrade and the listener run during this call.
        database.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        notifyChanged();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        notifyChanged();
    }

    private static void notifyChanged() {
        if (listener != null) {
            listener.onDatabaseChanged();
        }
    }
}
