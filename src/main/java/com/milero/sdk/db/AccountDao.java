/*
 * Stores and looks up login accounts in the tab_account table of the shared SQLite database opened
 * by DatabaseBase. saveAccount upserts by strUid and encrypts a non-empty password with
 * CryptoUtils. getPassword decrypts a stored password, clearPassword blanks it, and two listing
 * methods return up to 20 rows, newest timestemp first. Existence checks by name and by uid drive
 * both the upsert and clearPassword's choice of row.
 */
package com.milero.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.milero.sdk.helper.CryptoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountDao extends DatabaseBase {
    public AccountDao(Context context) {
        super(context);
    }

    /**
     * Chooses the row to clear: accountName if it exists, otherwise fallbackName if that exists,
     * otherwise none. For example, a missing "bob" with an existing "amy" clears amy; if both are
     * missing, fallbackName becomes "" and the method returns.
     */
    public void clearPassword(String fallbackName, String accountName) {
        if (!hasAccountName(fallbackName)) {
            fallbackName = "";
        }
        if (!hasAccountName(accountName)) {
            accountName = fallbackName;
        }
        if (TextUtils.isEmpty(accountName)) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        // pss is blanked instead of deleting the row, so the account still appears in both
        // recent-account lists.
        contentValues.put("pss", "");
        // Updates every row whose strName matches.
        database.update("tab_account", contentValues, "strName = ?", new String[]{accountName});
    }

    public String getPassword(String accountName) {
        if (TextUtils.isEmpty(accountName)) {
            return "";
        }
        Cursor cursor = database.rawQuery("select pss from tab_account where  strName = ? ", new String[]{accountName});
        // The loop never advances the cursor, so it reads the first row's pss getCount() times.
        // With zero rows the loop does not run and storedPassword stays "".
        cursor.moveToFirst();
        String storedPassword = "";
        for (int i = 0; i < cursor.getCount(); i++) {
            storedPassword = cursor.getString(0);
        }
        cursor.close();
        // An empty stored value, as written by clearPassword or by saveAccount without a password,
        // returns "" without calling decrypt.
        if (TextUtils.isEmpty(storedPassword)) {
            return "";
        }
        return CryptoUtils.decrypt(storedPassword);
    }

    public List<String> getRecentAccountNames() {
        List<String> list = new ArrayList<>();
        // Returns an empty list instead of querying when the database is closed.
        if (database.isOpen()) {
            // limit 0,20 means offset 0 and at most 20 rows, ordered newest timestemp first.
            Cursor cursor = database.rawQuery("select * from tab_account order by timestemp desc limit 0,20", new String[0]);
            while (cursor.moveToNext()) {
                String accountName = cursor.getString(cursor.getColumnIndex("strName"));
                // Null or empty names are skipped here, unlike in getRecentAccounts.
                if (!TextUtils.isEmpty(accountName)) {
                    list.add(accountName);
                }
            }
            cursor.close();
        }
        return list;
    }

    public List<Map<String, String>> getRecentAccounts() {
        List<Map<String, String>> list = new ArrayList<>();
        if (database.isOpen()) {
            Cursor cursor = database.rawQuery("select * from tab_account order by timestemp desc limit 0,20", null);
            while (cursor.moveToNext()) {
                Map<String, String> account = new HashMap<>();
                // The username and lasttime keys hold strName and loginTime exactly as stored, and
                // either may be null.
                String loginTime = cursor.getString(cursor.getColumnIndex("loginTime"));
                account.put("username", cursor.getString(cursor.getColumnIndex("strName")));
                account.put("lasttime", loginTime);
                list.add(account);
            }
            cursor.close();
        }
        return list;
    }

    public boolean hasAccountName(String accountName) {
        Cursor cursor = database.rawQuery("select * from tab_account where strName = ? ", new String[]{accountName});
        // Any matching row counts, and the cursor is closed before the result is returned.
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    public boolean hasAccountUid(String uid) {
        Cursor cursor = database.rawQuery("select * from tab_account where strUid = ? ", new String[]{uid});
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /**
     * timestamp is stored in the timestemp column, which orders both recent-account lists.
     */
    public void saveAccount(String uid, String accountName, String password, String loginTime, String thirdNickName, int loginType, int timestamp) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("strUid", uid);
        contentValues.put("strName", accountName);
        // A null or empty password is stored as "", which getPassword returns without decrypting.
        contentValues.put("pss", TextUtils.isEmpty(password) ? "" : CryptoUtils.encrypt(password));
        contentValues.put("loginTime", loginTime);
        contentValues.put("loginType", Integer.valueOf(loginType));
        contentValues.put("thirdNickName", thirdNickName);
        contentValues.put("timestemp", Integer.valueOf(timestamp));
        // Upsert by uid: an existing row is overwritten in all seven columns, including a blanked
        // pss when no password is given; otherwise a new row is inserted.
        if (hasAccountUid(uid)) {
            database.update("tab_account", contentValues, "strUid = ?", new String[]{uid});
        } else {
            database.insert("tab_account", null, contentValues);
        }
    }
}
