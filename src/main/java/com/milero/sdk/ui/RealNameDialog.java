/*
 * Decides when to send the user to the real-name page, and offers a prompt that leads there. Both
 * checks read the config's flags through SdkUtils and the session's user. A user counts as
 * unverified only when signed in and not marked verified. Opening the page starts UserActivity on
 * RealNameView.
 */
package com.milero.sdk.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.milero.sdk.account.SessionManager;
import com.milero.sdk.bean.UserInfo;
import com.milero.sdk.dialog.ConfirmDialog;
import com.milero.sdk.helper.SdkUtils;
import com.milero.sdk.user.UserActivity;

/**
 * Opens the real-name page (UserActivity's RealNameView) when the config asks for it.
 */
public class RealNameDialog {
    /**
     * Set once the anti-addiction tip has been shown.
     */
    public static boolean tipShown = false;

    public static void markTipShown() {
        tipShown = true;
    }

    private static boolean isUnverified() {
        UserInfo userInfo = SessionManager.getInstance().getUserInfo();
        // With no user signed in, both checks say no and open nothing. Any value other than 1,
        // e.g. 0, counts as unverified.
        return userInfo != null && userInfo.getIs_idauth() != 1;
    }

    private static void openRealNameView(Activity activity) {
        activity.startActivity(UserActivity.newIntent(activity, ViewName.RealNameView));
    }

    public static void showRealNameIfNeeded(Activity activity) {
        if (isUnverified() && SdkUtils.isIdAuthRequired()) {
            openRealNameView(activity);
        }
    }

    /**
     * Returns true when pay needs real-name and the user is not verified; the page is then opened.
     */
    public static boolean checkRealName(Activity activity) {
        // The pay flag is checked first, so the session is read only when pay needs real-name.
        if (SdkUtils.isPayIdAuth() && isUnverified()) {
            openRealNameView(activity);
            return true;
        }
        return false;
    }

    public static void showGuestTip(final Activity activity, String msg) {
        // The right button closes the prompt and opens the real-name page. The left button only
        // closes it.
        ConfirmDialog dialog = new ConfirmDialog(activity, "实名认证", msg);
        dialog.setLeftText("关闭");
        dialog.setRightText("去认证");
        dialog.setLeftListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setRightListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openRealNameView(activity);
            }
        });
        dialog.show();
    }
}
