/*
 * Holds a process-wide switch that decides whether logException writes anything. It is off until
 * setDebug(true), so exceptions are dropped silently by default.
 */
package com.milero.sdk.download;

import android.util.Log;

public final class DebugConfig {
    private static final String TAG = "MileroSdk";
    /**
     * Volatile, so a change made on one thread is seen by logging calls on other threads.
     */
    private static volatile boolean debug;

    private DebugConfig() {
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void logException(Throwable e) {
        if (debug) {
            Log.e(TAG, String.valueOf(e), e);
        }
    }
}
