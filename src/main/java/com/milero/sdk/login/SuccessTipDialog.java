/*
 * Shows a welcome popup at the top of an activity with the logged-in user's name and a switch
 * button that logs out. It closes itself after delayMillis. The constructor builds content only
 * when the session has a user. display then shows the popup and schedules the close, which sends a
 * what-0 message to the handler; the handler dismisses the popup and calls the dismiss listener.
 * The switch button and cancel remove pending what-0 messages from the handler before or after
 * dismissing.
 */
package com.milero.sdk.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.milero.sdk.bean.UserInfo;
import com.milero.sdk.account.SessionManager;
import com.milero.sdk.cp.YPSdk;
import com.milero.sdk.popup.BasePopupWindow;

/**
 *  欢迎登陆弹窗
 */

public class SuccessTipDialog extends BasePopupWindow {

    /** 弹窗消失的延迟*/
    public int delayMillis = 4000;

    public interface DismissListener{
        void onDismiss();
    }

    public interface LogoutCallback{
        void onLogout();
    }

    /**
     * Handler() binds to the looper of the constructing thread, so the popup must be built on a
     * looper thread, normally the main one.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                dismiss();
                if(dismissListener != null){
                    dismissListener.onDismiss();
                }
            }
        }
    };

    public DismissListener dismissListener;
    public LogoutCallback logoutCallback;

    public SuccessTipDialog(Context context) {
        super(context);
        // With no session user the constructor returns before any content is inflated, yet show
        // still goes on to display the popup.
        if(isLoggedOut()){
            return;
        }
        inflateContent(getLayoutRes("ppa_user_login_welcome_view"))
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(getStyleRes("ppa_login_success_view_anim"))
                .setOutsideTouchable(false);

        UserInfo userInfo = SessionManager.getInstance().getUserInfo();
        setText(getIdRes("name"), userInfo.getUser_name());
        setClickListener(getIdRes("swit"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeMessages(0);
                dismiss();
                if(logoutCallback != null){
                    logoutCallback.onLogout();
                }
            }
        });
    }

    /**
     * The context must be an Activity, or the cast passed to display throws ClassCastException.
     * Here the switch button logs out through the SDK.
     */
    public static SuccessTipDialog show(Context activity, DismissListener dismissListener){
        SuccessTipDialog successTipDialog = new SuccessTipDialog(activity);
        successTipDialog
                .setLogoutCallback(new LogoutCallback() {
                    @Override
                    public void onLogout() {
                        YPSdk.get().logout();
                    }
                })
                .setDismissListener(dismissListener)
                .display((Activity) activity);
        return successTipDialog;
    }

    public SuccessTipDialog setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    public SuccessTipDialog setLogoutCallback(LogoutCallback logoutCallback) {
        this.logoutCallback = logoutCallback;
        return this;
    }

    public void display(Activity activity) {
        if (activity.getWindow() != null) {
            // The popup is anchored to the decor view with top-centre gravity and offsets 0 and
            // 20.
            showAt(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER, 0, 20);
            scheduleDismiss(delayMillis);
        }
    }

    public final void scheduleDismiss(int delay) {
        // This is a two-step close: the runnable fires after the delay, then sends a what-0
        // message at once. With the default 4000 the popup closes about 4 s after display.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        },delay);
    }

    /** 判断有没有登陆*/
    public final boolean isLoggedOut() {
        return SessionManager.getInstance().getUserInfo() == null;
    }

    /**
     * The popup is dismissed here without calling dismissListener, and pending what-0 messages are
     * then dropped.
     */
    public void cancel() {
        dismiss();
        handler.removeMessages(0);
    }

}
