/*
 * Handles the password login flow. login posts LoginParams through ApiSender, and
 * handleLoginResponse parses the JSON body. When "ret" is 0, it stores the user and token in
 * SessionManager, saves an account record, starts RefreshTokenService, reports to MutilSdk, and
 * notifies both the caller's LoginCallback and the YPSdk listener. Otherwise it clears the session
 * and shows the server's "msg". logout and releaseSuccessTip undo the service and the dialog that
 * login and showSuccessTip create.
 */
package com.milero.sdk.account;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.bean.UserInfo;
import com.milero.sdk.callback.ResponseCallback;
import com.milero.sdk.cp.LoginInfo;
import com.milero.sdk.cp.YPCode;
import com.milero.sdk.cp.YPSdk;
import com.milero.sdk.cp.listener.YPSdkListener;
import com.milero.sdk.helper.LogUtil;
import com.milero.sdk.helper.SdkUtils;
import com.milero.sdk.http.Response;
import com.milero.sdk.login.SuccessTipDialog;
import com.milero.sdk.params.LoginParams;
import com.milero.sdk.request.ApiSender;
import com.milero.sdk.services.RefreshTokenService;
import com.yp.mutil.MutilSdk;

import java.util.List;
import java.util.Map;

/**
 * 对当前SDK的登录操作处理
 */
public class LoginManager {
    private static LoginManager instance = null;

    /**
     * Kept so that logout can cancel the tip dialog. showSuccessTip sets it and releaseSuccessTip
     * clears it.
     */
    private SuccessTipDialog successTip;

    public static LoginManager getInstance() {
        synchronized (LoginManager.class) {
            if (instance == null) {
                instance = new LoginManager();
            }
        }
        return instance;
    }

    /**
     * Reads the "message" key, while handleLoginResponse reads "msg" when a login fails.
     */
    public String parseMessage(Response<String> response) {
        JSONObject data = JSON.parseObject(response.get());
        return data.getString("message");
    }

    public void releaseSuccessTip() {
        if (successTip != null) {
            successTip.cancel();
            successTip = null;
        }
    }

    public void logout(Activity activity) {
        releaseSuccessTip();
        // Stopping a service that is not running has no effect, so logout works even if login
        // never succeeded.
        activity.stopService(new Intent(activity, RefreshTokenService.class));
        // Needs a listener already registered with YPSdk.
        YPSdk.get().getYPSdkListener().onLogout(YPCode.CODE_SUCCESS);
    }

    /**
     * 处理登录成功之后的操作
     */
    public void handleLoginResponse(Activity activity, Response<String> response, final LoginCallback callback) {
        JSONObject jsonObject = JSON.parseObject(response.get());
        // The body must contain an integer "ret", because unboxing a missing value throws.
        int respcode = jsonObject.getInteger("ret");
        if (0 == respcode) { // 登录成功处理
            JSONObject jsonData = jsonObject.getJSONObject("data");
            UserInfo user = JSON.parseObject(jsonData.toJSONString(), UserInfo.class);
            LogUtil.log("登录成功！");
            //保存登录信息
            SessionManager.getInstance().setUserInfo(user);
            // The account comes back from the "name" parameter of the original request.
            String account = (String) response.request().getParams().getValue("name");
            // If the response tag is null, the string "null" is stored as the password.
            String password = "" + response.getTag();
            SessionManager.getInstance().saveToken(user.getSession_id());
            // The fourth argument is the current time in seconds: 1700000000123 ms becomes
            // "1700000000". The account also fills the nickname slot, and is_guest is 0.
            SessionManager.getInstance().saveLoginRecord(user.getUser_id(), account, password, "" + System.currentTimeMillis() / 1000, account, 0);
            if (SdkUtils.isRecommendGame()) {
                YPSdk.get().addMyFloatViewToWindow();
                YPSdk.get().showFloatView();
            }
            MutilSdk.get().loginReport(user.getUser_id());
            activity.startService(new Intent(activity, RefreshTokenService.class));

            // The caller's callback runs before YPSdk is marked as logged in and before the
            // listener is told.
            if (callback != null) {
                callback.onComplete(true);
            }
            //上报数据给CP开发者
            YPSdk.get().setLogin(true);
            YPSdkListener listener = YPSdk.get().getYPSdkListener();
            if (listener != null) {
                listener.onLogin(YPCode.CODE_SUCCESS, new LoginInfo(user.getUser_id(), user.getSession_id()));
            }
        } else {
            if (callback != null) {
                callback.onComplete(false);
            }
            // Drops the in-memory user and marks the session logged out, without touching any
            // token that was saved earlier.
            SessionManager.getInstance().logout();
            YPSdk.get().setLogin(false);
            String msg = jsonObject.getString("msg");
            YPSdk.get().showToast(msg);
        }
    }

    /**
     * 发送登录请求，然后在handleLoginResponse中处理返回结果
     */
    public void login(Activity activity, String name, String password, final LoginCallback callback) {
        Map<String, Object> params = LoginParams.buildLoginParams(activity, name, password);
        ApiSender.postLogin(activity, params, password, new ResponseCallback<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                handleLoginResponse(activity, response, callback);
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                SessionManager.getInstance().logout();
            }
        });
    }

    /**
     * Returns the server's "code". When it is 0, the first Authorization header value is saved as
     * the token, so that header must be present.
     */
    public int handleTokenResponse(Response<String> response) {
        JSONObject jsonObject = JSON.parseObject(response.get());
        int resultCode = jsonObject.getInteger("code");
        if (resultCode == 0) {
            Map<String, List<String>> headers = response.getHeaders().toMap();
            List<String> values = headers.get("Authorization");
            String token = values.get(0);
            SessionManager.getInstance().saveToken(token);
        }
        return resultCode;
    }

    public void showSuccessTip(final Activity activity) {
        // The dismiss listener does nothing, so the reference stays until releaseSuccessTip.
        successTip = SuccessTipDialog.show(activity, new SuccessTipDialog.DismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    public interface LoginCallback {
        void onComplete(boolean success);
    }
}
