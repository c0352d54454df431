/*
 * SQLite-backed store for CacheEntry rows in cache_table. Every column except _id and key is
 * encrypted with a Crypto instance seeded by the app package name. replace writes one entry inside
 * a transaction, and query rebuilds entries from a raw SQL string by undoing the same steps in
 * reverse. Body bytes are Base64-encoded before encryption because the cipher takes strings.
 * Expiry is stored as its decimal text, so 1500 is encrypted as the string "1500".
 */
package com.milero.sdk.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.milero.sdk.db.AbstractStore;
import com.milero.sdk.download.DebugConfig;
import com.milero.sdk.util.Crypto;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class SqliteCache extends AbstractStore<CacheEntry> {
    public Crypto cipher;

    public SqliteCache(Context context) {
        super(new DatabaseHelper(context));
        cipher = new Crypto(context.getApplicationInfo().packageName);
    }

    @Override
    public long replace(CacheEntry cacheEntry) {
        SQLiteDatabase db = getWriter();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("key", cacheEntry.getKey());
            values.put("head", encrypt(cacheEntry.getHeadJson()));
            values.put("data", encrypt(Base64.encodeToString(cacheEntry.getData(), Base64.DEFAULT)));
            values.put("local_expires", encrypt(Long.toString(cacheEntry.getLocalExpires())));
            // SQLiteDatabase.replace returns the new row id, or -1 when the write fails.
            long rowId = db.replace(getTableName(), null, values);
            db.setTransactionSuccessful();
            return rowId;
        } catch (Exception e) {
            // Any exception, including an encryption failure, returns -1 before
            // setTransactionSuccessful runs, so endTransaction rolls the write back.
            return -1L;
        } finally {
            db.endTransaction();
            closeDatabase(db);
        }
    }

    @Override
    public List<CacheEntry> query(String sql) {
        SQLiteDatabase db = getReader();
        Cursor cursor = null;
        List<CacheEntry> result = new ArrayList<>();
        try {
            cursor = db.rawQuery(sql, null);
            // Each row is decoded in the reverse order of replace. Data is decrypted and then
            // Base64-decoded, and expiry is decrypted and then parsed as a long.
            while (!cursor.isClosed() && cursor.moveToNext()) {
                CacheEntry entry = new CacheEntry();
                entry.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                entry.setKey(cursor.getString(cursor.getColumnIndex("key")));
                entry.setHeadJson(decrypt(cursor.getString(cursor.getColumnIndex("head"))));
                entry.setData(Base64.decode(decrypt(cursor.getString(cursor.getColumnIndex("data"))), Base64.DEFAULT));
                entry.setLocalExpires(Long.parseLong(decrypt(cursor.getString(cursor.getColumnIndex("local_expires")))));
                result.add(entry);
            }
        } catch (Exception e) {
            // A failure on one row ends the loop. Entries decoded before it are still returned,
            // and rows after it are skipped.
            DebugConfig.logException(e);
        } finally {
            closeCursor(cursor);
            closeDatabase(db);
        }
        return result;
    }

    @Override
    public String getTableName() {
        return "cache_table";
    }

    public final String decrypt(String text) throws BadPaddingException, IllegalBlockSizeException {
        return cipher.decrypt(text);
    }

    public final String encrypt(String text) throws BadPaddingException, IllegalBlockSizeException {
        return cipher.encrypt(text);
    }
}
