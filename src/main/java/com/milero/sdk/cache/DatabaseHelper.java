/*
 * Opens the SQLite file that backs the response cache and creates its one table on first open.
 * VERSION is 1 and onUpgrade is empty, so raising VERSION alone leaves an existing table as it
 * was.
 */
package com.milero.sdk.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The response cache database: table cache_table as SqliteCache uses it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String NAME = "milero_sdk_cache.db";
    private static final int VERSION = 1;

    public DatabaseHelper(Context context) {
        // Holds the application context, so the helper never keeps a shorter-lived context such as
        // an Activity.
        super(context.getApplicationContext(), NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE key lets a replace-style insert overwrite the row for the same key instead of
        // adding a second one.
        db.execSQL("CREATE TABLE IF NOT EXISTS cache_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " key TEXT NOT NULL UNIQUE, head TEXT, data TEXT, local_expires TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
