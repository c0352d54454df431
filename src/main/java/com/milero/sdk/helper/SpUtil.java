/*
 * Stores and reads strings, ints and longs in the application's private preferences file "yp_sdk",
 * opened through YPApp. Each put opens its own editor and commits one value synchronously,
 * blocking the calling thread. Getters return def when the key is absent.
 */
package com.milero.sdk.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.milero.sdk.YPApp;

/**
 * The SDK's preferences. Writes use commit(), so they survive an exit right after.
 */
public class SpUtil {
    private static SharedPreferences prefs() {
        return YPApp.getInstance().getSharedPreferences("yp_sdk", Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).commit();
    }
}
