/*
 * Holds static names for the dialog title background and float style. applyTheme switches both to
 * alternate values and sets redTheme when SdkUtils.isActivityTagEnabled(context) is true.
 */
package com.milero.sdk.config;

import android.content.Context;

import com.milero.sdk.helper.SdkUtils;

public class DialogStyle {
    public static String dialogTitleBg = "ppa_dialog_bg_title";
    public static boolean redTheme = false;
    public static String floatStyle = "ppa_float";

    public static void applyTheme(Context context) {
        if (SdkUtils.isActivityTagEnabled(context)) {
            dialogTitleBg = "ppa_dialog_bg_title_red";
            floatStyle = "ppa_float_1";
            redTheme = true;
            return;
        }
        // This branch resets all three fields, so calling applyTheme again after the tag is turned
        // off restores the defaults.
        dialogTitleBg = "ppa_dialog_bg_title";
        floatStyle = "ppa_float";
        redTheme = false;
    }
}
