/*
 * Started service that refreshes the login token on a repeating five-minute countdown. The first
 * start only arms the countdown; each time it finishes, refreshToken posts to the refresh endpoint
 * and the countdown is armed again. A response that LoginManager rates as 1006 opens a
 * login-expired dialog on the game activity. This happens at most once per service instance, since
 * the dialog field is never reset.
 */
package com.milero.sdk.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.milero.sdk.account.LoginManager;
import com.milero.sdk.callback.ResponseCallback;
import com.milero.sdk.cp.YPSdk;
import com.milero.sdk.dialog.LoginExpiredHelper;
import com.milero.sdk.helper.LogUtil;
import com.milero.sdk.http.Response;
import com.milero.sdk.request.ApiSender;

import java.util.HashMap;

public class RefreshTokenService extends Service{

    public LoginExpiredHelper dialog;
    public CountDownTimer countDownTimer;

    public RefreshTokenService() {


    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and runs only through startService.
        return null;
    }

    @Override
    public void onDestroy() {
        LogUtil.log("RefreshTokenService onDestroy");
        // Without this, the CountDownTimer would keep firing refreshes after the service is
        // destroyed.
        cancelCountDown();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.log("RefreshTokenService onStartCommand");
        // Tag 0, no tag, or no intent (a restart of the sticky service) starts the cycle; any other
        // value does nothing.
        int job = intent == null ? 0 : intent.getIntExtra("RefreshTokenService_Job_Tag", 0);
        if (job == 0) {
            // Each qualifying start restarts the countdown from 300 s, because startCountDown
            // cancels the running one first.
            startCount(YPSdk.get().getGameActivity(), true);
        }
        return super.onStartCommand(intent, flags, startId);
    }
    public final void cancelCountDown() {
        LogUtil.log("RefreshTokenService cancle CountDownTimer: ");
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public final void refreshToken(final Activity activity) {
        LogUtil.log("RefreshTokenService refreshToken");
        // Sends an empty parameter map with no wait dialog.
        ApiSender.postRefreshToken(activity, new HashMap<String, Object>(), "", new ResponseCallback<String>() {
            @Override
            public void onFailed(int what, Response<String> response) {
                LogUtil.log("RefreshTokenService onFailed : " + response.getData());
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                LogUtil.log("RefreshTokenService onSucceed : " + response.getData());
                handleResponse(activity, response);
            }
        });
    }
    public final void handleResponse(Activity activity, Response<String> response) {
        // Only code 1006 leads to the dialog; any other result is left entirely to
        // handleTokenResponse.
        if(LoginManager.getInstance().handleTokenResponse(response) == 1006)
        {
            showDialog(activity, true, LoginManager.getInstance().parseMessage(response));
        }
    }

    public final void startCount(Activity activity, boolean isStart) {
        LogUtil.log("RefreshTokenService Start Count");
        // isStart true skips the immediate refresh, so the first refresh comes a full countdown
        // after start.
        if (!isStart) {
            refreshToken(activity);
        }
        startCountDown(activity);
    }


    public final void showDialog(Activity activity, boolean isLoginError, String message){
        // Guards against stacking dialogs across repeated 1006 responses.
        if(dialog != null){
            LogUtil.log("RefreshTokenService dialog is not null, don't show again");
        }else{
            dialog = new LoginExpiredHelper(activity);
            if(isLoginError){
                dialog.setTitle("提示").setMessage(message);
            }
            dialog.show();
        }
    }

    public final void startCountDown(final Activity activity) {
        cancelCountDown();
        // 300000 ms in total with 1000 ms ticks; onTick does nothing, so only onFinish matters,
        // five minutes after start.
        countDownTimer = new CountDownTimer(300000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                LogUtil.log("RefreshTokenService onFinish ");
                 // Calls back into startCount with false, which refreshes and arms a new
                 // countdown, forming the loop.
                 startCount(activity, false);
            }
        }.start();
    }
}
