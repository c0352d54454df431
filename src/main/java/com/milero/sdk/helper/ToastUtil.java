package com.milero.sdk.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.milero.sdk.YPApp;

public class ToastUtil {
    /**
     * A null context falls back to the application; calls off the main thread are posted to it.
     */
    public static void show(Context context, final String msg) {
        final Context ctx = context != null ? context : YPApp.getInstance();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
