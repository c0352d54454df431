/*
 * Shows an inflated layout as a full-screen, focusable popup centred over an Activity, and gives
 * subclasses a shared base for it. The constructor calls showWindow to inflate, show and keep the
 * popup, then wires the layout's "close" image to dismiss. Subclasses look up their widgets
 * through findChildView and get onDismissed whenever the popup closes. dismiss clears context, so
 * any subclass code that reads context must run before it.
 */
package com.milero.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.milero.sdk.helper.ResUtil;

public abstract class BaseDialog {
    public PopupWindow window;
    public View contentView = null;
    public Context context;

    /**
     * The layout must contain an ImageView with id "close", and context must be an Activity
     * because showWindow casts it.
     */
    public BaseDialog(Context context, String layout) {
        this.context = context;
        showWindow(context, layout);
        // This works only because showWindow has already set contentView.
        ImageView close = contentView.findViewById(ResUtil.getId(this.context, "close"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }


    /**
     * T is not checked here. A wrong target type throws ClassCastException at the assignment.
     */
    public <T extends View> T findChildView(String name) {
        return contentView.findViewById(ResUtil.getId(context, name));
    }

    public void dismiss() {
        window.dismiss();
        // Clearing context here makes later findChildView or resource lookups on this dialog fail.
        context = null;
    }

    public final void showWindow(Context context, String layout) {
        View rootView = LayoutInflater.from(context).inflate(ResUtil.getLayout(context, layout), null);
        // Focusable is true so the input fields can receive the keyboard.
        window = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        contentView = window.getContentView();

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(false);
        // A non-Activity context throws ClassCastException here, after the popup has been created
        // but before it is shown.
        Activity activity = (Activity) context;
        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // This runs on every dismissal: the close button, dismiss(), or the system closing
                // the popup.
                onDismissed();
            }
        });
    }

    public abstract void onDismissed();

}
