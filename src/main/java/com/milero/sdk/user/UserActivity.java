/*
 * Hosts the SDK's account screens (login, quick and phone registration, password recovery,
 * real-name) as views inside one activity and shows one at a time. newIntent puts the starting
 * ViewName into the intent. onCreate inflates the layout, creates that first view through
 * bindListener and records it as current. The activity registers itself as each view's
 * ViewCallback: show reuses or creates the view for a name via getOrCreateView, hands it data and
 * swaps visibility in showView, and close finishes. The views list and currentView are the shared
 * state, and onDestroy resets every view and drops the list.
 */
package com.milero.sdk.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.milero.sdk.cp.YPCode;
import com.milero.sdk.cp.YPSdk;
import com.milero.sdk.screenshot.ScreenshotUtil;
import com.milero.sdk.helper.LogUtil;
import com.milero.sdk.helper.ResUtil;
import com.milero.sdk.ui.ViewCallback;
import com.milero.sdk.ui.ViewName;
import com.milero.sdk.user.view.FindPasswordView;
import com.milero.sdk.user.view.LoginView;
import com.milero.sdk.user.view.RealnameView;
import com.milero.sdk.user.view.RegisterPhoneView;
import com.milero.sdk.user.view.RegisterQuickView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserActivity extends FragmentActivity implements ViewCallback {
    public Activity activity;
    public RelativeLayout rootLayout;
    /**
     * Holds at most one view per ViewName, in creation order. getOrCreateView searches it linearly
     * and appends to it, and showView walks it to hide the current one.
     */
    public List<UserBaseView> views = new ArrayList<>();
    /**
     * Name of the view made visible last. showView hides the view with this name before showing
     * the next one, and onBackPressed uses it to decide whether to report a cancelled login.
     */
    public ViewName currentView=ViewName.LoginView;

    /**
     * The ViewName travels as a Serializable extra under "viewenum", which onCreate reads back to
     * pick the first view.
     */
    public static Intent newIntent(Context context,ViewName viewName){
        Intent intent=new Intent(context,UserActivity.class);
        intent.putExtra("viewenum",viewName);
        return intent;
    }

    @Override
    public void finish() {
        super.finish();
        LogUtil.log("finish!!!");
        // Runs after super.finish so the enter and exit animations, resolved by resource name,
        // replace the default closing transition.
        overridePendingTransition(ResUtil.getAnimId(this, "ppa_activity_enter_anim"), ResUtil.getAnimId(this, "ppa_activity_exit_anim"));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The activity is finished first in every case. Only the login, registration and
        // password-recovery screens also report CODE_CANCEL with a null result to the SDK
        // listener, so backing out of RealNameView closes without a callback.
        finish();

        if(currentView == ViewName.LoginView || currentView == ViewName.RegisterPhoneView || currentView == ViewName.RegisterQuickView || currentView == ViewName.FindPasswordView)
        {
            //取消
            YPSdk.get().getYPSdkListener().onLogin(YPCode.CODE_CANCEL, null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("isRun", "onConfigurationChanged");
        int orientation=newConfig.orientation;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            Log.d("isRun", "当前屏幕切换成横屏显示");
        }else if(orientation == Configuration.ORIENTATION_PORTRAIT){
            Log.d("isRun", "当前屏幕切换成竖屏显示");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.log("onCreate");

        new UserActivityHandler(this);
        activity = this;
        // The layout must be set before any lookup, and it must contain "main_activity", the
        // container that every view is added to.
        setContentView(ResUtil.getLayoutId(this, "ppa_user_view_activity"));

        rootLayout = findViewById(ResUtil.getId(this, "main_activity"));

        // Touches outside the window do not close it, so leaving takes the back key or an explicit
        // close.
        setFinishOnTouchOutside(false);

        Intent intent = getIntent();

        //从启动的intent中获得传递过来的参数,设置要弹出第一个弹窗，并且去绑定点击事件
        bindListener((ViewName) intent.getExtras().get("viewenum"));
        // bindListener runs while currentView still holds its default LoginView. The first view is
        // therefore created and added visible without going through showView, and currentView is
        // set to its name only afterwards.
        currentView = (ViewName) intent.getExtras().get("viewenum");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.log("onDestroy");
        // Resets each view and empties the list after the platform's own teardown.
        release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed to ScreenshotUtil together with this activity so it can
        // act on the user's answer.
        ScreenshotUtil.onPermissionResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.log("onStart");
    }

    /**
     * Returns the existing view whose getViewName matches, or builds one for the five handled
     * names and adds it to views and to rootLayout, centred at its wrapped size. A second call
     * with the same name returns the same instance, so that view keeps its fields and child views.
     */
    public final UserBaseView getOrCreateView(ViewName viewName) {
        UserBaseView view = null;
        Iterator iterator = this.views.iterator();
        while (iterator.hasNext()) {
            UserBaseView candidate = (UserBaseView)iterator.next();
            if (candidate.getViewName() == viewName) {
                view = candidate;
                break;
            }
        }
        if (view == null) {
            switch (viewName) {
                case LoginView:
                    view = new LoginView(this);
                    break;
                case RealNameView:
                    view = new RealnameView(this);
                    break;
                case RegisterQuickView:
                    view = new RegisterQuickView(this);
                    break;
                case RegisterPhoneView:
                    view = new RegisterPhoneView(this);
                    break;
                case FindPasswordView:
                    view = new FindPasswordView(this);
                    break;
            }
            views.add(view);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            view.setLayoutParams(lp);
            this.rootLayout.addView(view);
        }
        return view;
    }


    @Override
    public void close() {
        finish();
    }

    //控制界面的切换的方法
    @Override
    public void show(ViewName viewName, Object data) {
        // Each switch sets the callback and the new data before showing the view, so a reused view
        // gets the latest data.
        UserBaseView view = getOrCreateView(viewName);
        view.setViewCallback(this);
        view.setData(data);
        showView(view);
    }
    //隐藏当前显示的界面，显示传入的界面并记录为当前界面
    public final void showView(UserBaseView view) {
        // Only the view named by currentView is hidden. Views added by getOrCreateView start
        // visible, so switching through this method keeps a single view on screen.
        for (UserBaseView userView : views) {
            if (userView.getViewName() == currentView){
                userView.setVisibility(View.INVISIBLE);
            }
        }

        view.setVisibility(View.VISIBLE);
        currentView = view.getViewName();
    }

    /**
     * Calls reset on every view, then clears the list and sets it to null. getOrCreateView,
     * showView and release itself therefore depend on running before onDestroy.
     */
    public final void release(){
        for(UserBaseView view:views){
            view.reset();
        }

        views.clear();
        views=null;
    }


    public static class UserActivityHandler extends Handler {
        public UserActivityHandler(UserActivity userActivity) {
            new WeakReference<>(userActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    }

    /**
     * Creates or reuses the view for viewName and registers this activity as its ViewCallback,
     * without changing visibility or currentView. onCreate uses it for the first view.
     */
    public final void bindListener(ViewName viewName) {
        UserBaseView container = getOrCreateView(viewName);
        container.setViewCallback(this);
    }
}
