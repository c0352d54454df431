/*
 * Sends posted tasks to the main looper, so listener callbacks run on the UI thread whatever
 * thread posts them.
 */
package com.milero.sdk.download;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs posted tasks on the main thread.
 */
public final class Dispatcher {
    private static final Dispatcher INSTANCE = new Dispatcher();

    private Dispatcher() {
    }

    public static Dispatcher getInstance() {
        return INSTANCE;
    }

    public void post(Runnable task) {
        // Each call makes a new Handler on the main looper. Tasks posted from one thread still run
        // in the order they were posted.
        new Handler(Looper.getMainLooper()).post(task);
    }
}
