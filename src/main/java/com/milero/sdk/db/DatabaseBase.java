/*
 * Lazily creates one DatabaseHelper and one writable SQLiteDatabase in static fields on first
 * construction. Later instances, such as AccountDao, reuse them, so only the first caller's
 * Context reaches the helper.
 */
package com.milero.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseBase {
    public static DatabaseHelper dbHelper = null;
    public static SQLiteDatabase database = null;

    public DatabaseBase(Context context) {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }
    }
}
