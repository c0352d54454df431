package com.milero.sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.List;

/**
 * A table of rows of type T, reached through an open helper.
 */
public abstract class AbstractStore<T extends Identifiable> {
    private final SQLiteOpenHelper helper;

    public AbstractStore(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public SQLiteDatabase getWriter() {
        return helper.getWritableDatabase();
    }

    public SQLiteDatabase getReader() {
        return helper.getReadableDatabase();
    }

    public void closeDatabase(SQLiteDatabase db) {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    public void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /** Inserts the row, or replaces the one with the same unique key; returns its row id or -1. */
    public abstract long replace(T item);

    /** Runs a finished SELECT and reads its rows. */
    public abstract List<T> query(String sql);

    public abstract String getTableName();

    /** SELECT * FROM the table with the given clauses; null or empty ones are left out. */
    public List<T> find(String where, String orderBy, String limit, String offset) {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(getTableName());
        if (!TextUtils.isEmpty(where)) {
            sql.append(" WHERE ").append(where);
        }
        if (!TextUtils.isEmpty(orderBy)) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (!TextUtils.isEmpty(limit)) {
            sql.append(" LIMIT ").append(limit);
            if (!TextUtils.isEmpty(offset)) {
                sql.append(" OFFSET ").append(offset);
            }
        }
        return query(sql.toString());
    }
}
