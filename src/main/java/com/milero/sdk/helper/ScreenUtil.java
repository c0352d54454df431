/*
 * Reads the screen size in pixels from the context's display metrics and converts dp to pixels.
 * dpToPx truncates: 13dp at density 2.75 gives 35.75, returned as 35.
 */
package com.milero.sdk.helper;

import android.content.Context;
import android.util.TypedValue;

public class ScreenUtil {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }
}
