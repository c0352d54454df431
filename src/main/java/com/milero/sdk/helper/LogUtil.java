package com.milero.sdk.helper;

import android.util.Log;

/**
 * The SDK's log lines, all under one tag.
 */
public class LogUtil {
    private static final String TAG = "YPSdk";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }

    public static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    public static void logDetail(String msg) {
        Log.v(TAG, msg);
    }

    /**
     * Formats only when args are given, so a lone message may contain '%'.
     */
    public static void logInfo(String fmt, Object... args) {
        Log.i(TAG, args.length == 0 ? fmt : String.format(fmt, args));
    }
}
