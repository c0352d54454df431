/*
 * Opens the SQLite file for stored accounts and creates table tab_account on first open. VERSION
 * is 1 and onUpgrade is empty, so raising VERSION does not alter an existing table.
 */
package com.milero.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The account database: table tab_account as AccountDao uses it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String NAME = "milero_sdk_account.db";
    private static final int VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context.getApplicationContext(), NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No column is UNIQUE apart from _id, so several rows may hold the same strUid. Only _id
        // is indexed by the primary key.
        db.execSQL("CREATE TABLE IF NOT EXISTS tab_account (_id INTEGER PRIMARY KEY AUTOINCREMENT, strUid TEXT,"
                + " strName TEXT, pss TEXT, loginTime TEXT, loginType INTEGER, thirdNickName TEXT, timestemp INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
