/*
 * Shows a re-login prompt as a ConfirmDialog, with cancel on the left and re-login on the right.
 * Title and message can be changed through chained setters before show(); otherwise the field
 * defaults are used. When a listener field is null, a built-in handler is used instead. The cancel
 * handler only closes the dialog. The re-login handler closes it, logs out through LoginManager,
 * and then notifies the SDK listener of success.
 */
package com.milero.sdk.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.milero.sdk.account.LoginManager;
import com.milero.sdk.cp.YPCode;
import com.milero.sdk.cp.YPSdk;

public class LoginExpiredHelper {

    public String title = "登录失效";
    public String message = "登录信息已失效，请重新登录";
    public String cancelText = "取消";
    public String reLoginText = "重新登录";

    public DialogInterface.OnClickListener cancelListener;
    public DialogInterface.OnClickListener reLoginListener;

    public Activity activity;
    public ConfirmDialog dialog;

    public LoginExpiredHelper(Activity activity) {
        this.activity = activity;
    }

    public LoginExpiredHelper setTitle(String title) {
        this.title = title;
        return this;
    }

    public LoginExpiredHelper setMessage(String message) {
        this.message = message;
        return this;
    }

    public void show() {
        buildAndShow();
    }

    /**
     * Each call builds a new ConfirmDialog and overwrites the dialog field, so the field always
     * refers to the most recent dialog.
     */
    public final void buildAndShow() {
        dialog = new ConfirmDialog(activity, title, message)
            .setLeftText(cancelText)
            .setRightText(reLoginText);
        if (cancelListener != null) {
            dialog.setLeftListener(cancelListener);
        }else {
            dialog.setLeftListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The parameter dialog shadows the field and is the ConfirmDialog that was
                    // clicked.
                    dialog.dismiss();
                }
            });
        }
        if (reLoginListener != null) {
            dialog.setRightListener(reLoginListener);
        }else {
            dialog.setRightListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The account logout runs before the UI callback, so the SDK listener is
                    // notified only after LoginManager has been told.
                    LoginManager.getInstance().logout(activity);
                    //ui层登出回调
                    if (YPSdk.get().getYPSdkListener() != null) {
                        YPSdk.get().getYPSdkListener().onLogout(YPCode.CODE_SUCCESS);
                    }
                }
            });
        }
        dialog.show();
    }
}
