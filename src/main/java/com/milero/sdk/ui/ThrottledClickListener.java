package com.milero.sdk.ui;

import android.view.View;

/**
 * Passes a click on to onViewClick unless it comes within 400 ms of the last one.
 */
public abstract class ThrottledClickListener implements View.OnClickListener {
    public long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < 400;
        lastClickTime = now;
        if (!fast) {
            onViewClick(v);
        }
    }

    public abstract void onViewClick(View v);
}
