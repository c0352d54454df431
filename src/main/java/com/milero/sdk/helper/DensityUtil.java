/*
 * Converts dp to whole pixels with the view's display metrics, truncating any fraction.
 */
package com.milero.sdk.helper;

import android.util.TypedValue;
import android.view.View;

public class DensityUtil {
    public static int dpToPx(int dp, View v){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, v.getResources().getDisplayMetrics());
    }
}
