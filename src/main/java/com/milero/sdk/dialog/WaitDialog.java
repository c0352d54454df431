/*
 * Shows a title-less waiting dialog built from a fixed layout, using a theme the caller passes in.
 * Touching outside does not close it, but the back key can, because cancelable keeps the default.
 */
package com.milero.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.milero.sdk.helper.ResUtil;

/**
 * The caller supplies the theme.
 */
public class WaitDialog extends Dialog {

    public WaitDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(ResUtil.getLayout(context, "ppa_wait_dialog"), null);
        setContentView(view);
    }

}
