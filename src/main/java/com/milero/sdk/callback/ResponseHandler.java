/*
 * Adapts the network layer's Callback to a business ResponseCallback, with an optional wait
 * dialog. The constructor posts creation of the WaitDialog to the main looper. showLoading and
 * hideLoading show and dismiss it when the network layer calls them. onSucceed passes on HTTP 200
 * bodies unless their JSON "code" is 1005, in which case a LoginExpiredHelper dialog shows the
 * server's "message" and the business callback is skipped. Other statuses are logged and sent to
 * onFailed. onFailed maps the exception type to a toast, forwards to the callback, and then shows
 * a generic toast.
 */
package com.milero.sdk.callback;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.cp.YPSdk;
import com.milero.sdk.dialog.LoginExpiredHelper;
import com.milero.sdk.dialog.WaitDialog;
import com.milero.sdk.download.HttpMethod;
import com.milero.sdk.helper.LogUtil;
import com.milero.sdk.helper.ResUtil;
import com.milero.sdk.helper.ToastUtil;
import com.milero.sdk.exception.NetworkException;
import com.milero.sdk.exception.RequestException;
import com.milero.sdk.exception.RequestTimeoutException;
import com.milero.sdk.exception.ServerNotFoundException;
import com.milero.sdk.exception.UrlException;
import com.milero.sdk.net.Callback;
import com.milero.sdk.http.Response;

import java.util.List;
import java.util.Locale;

/**
 * 处理业务信息回调
 */
public class ResponseHandler<T> implements Callback<T> {
    private ResponseCallback<T> callback;
    private Activity activity;
    private boolean cancelable;
    private WaitDialog progressDialog;
    /**
     * progressDialog is assigned later, on the main thread, so a showLoading call that runs before
     * that post finds it null and shows nothing.
     */
    public ResponseHandler(Activity activity, ResponseCallback<T> callback, boolean cancelable, boolean loading) {
        this.activity = activity;
        this.cancelable = cancelable;
        if (activity != null && loading) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    progressDialog = new WaitDialog(activity, ResUtil.getStyleId(activity, "ppa_waite_dialog"));
                    progressDialog.setCancelable(cancelable);
                }
            });
        }
        this.callback = callback;
    }


    @Override
    public void showLoading(int what) {
        // Avoids showing a dialog on an Activity that is finishing, which would fail because its
        // window is going away.
        if (progressDialog != null && !activity.isFinishing()) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    @Override
    public void hideLoading(int what) {
        if (progressDialog != null && progressDialog.isShowing() && activity != null) {
            progressDialog.dismiss();
        }
    }


    @Override
    public void onSucceed(int what, final Response<T> response) {
        // With no callback, every response is ignored, including the expired-session dialog.
        if (callback == null) {
            return;
        }

        int responseCode = response.getHeaders().getResponseCode();
        if (responseCode == 200) { // 正常响应
            try {
             // The body must be a JSON object. Anything else throws here, lands in the catch, and
             // the callback then gets onFailed.
             if (!isSessionExpired(response.get().toString())) {
                    callback.onSucceed(what, response);
                } else {
                    // The body is parsed a second time here, and the callback gets neither
                    // onSucceed nor onFailed.
                    showErrorDialog((JSONObject)JSON.parse(response.get().toString()));
                }
            } catch (Exception e) {
             e.printStackTrace();
             callback.onFailed(what, response);
            }
        } else if (HttpMethod.HEAD == response.request().getRequestMethod()) {
            LogUtil.log("请求方法为HEAD，没有响应内容。");
            callback.onFailed(what, response);
        } else if (responseCode == 405) {
            // Only the first value of the Allow header is logged.
            List<String> valueList = response.getHeaders().getValues("Allow");
            String format;
            if (valueList != null && valueList.size() > 0) {
                format = String.format(Locale.getDefault(), "服务器仅仅支持请求方法：%1$s", valueList.get(0));
            } else {
                format = "服务器仅仅支持请求方法：%1$s";
            }
            LogUtil.log(format);
            callback.onFailed(what, response);
        } else if (responseCode == 501) {
            LogUtil.log("服务器不支持请求方法");
            callback.onFailed(what, response);
        } else if (responseCode == 500) {
            LogUtil.log("服务器内部错误");
            callback.onFailed(what, response);
        } else {
            callback.onFailed(what, response);
        }
    }

    @Override
    public void onFailed(int what, final Response<T> response) {
        Exception exception = response.getException();
        if (exception instanceof NetworkException) {
            ToastUtil.show(activity, "请检查网络。");
        } else if (exception instanceof RequestTimeoutException) {
            ToastUtil.show(activity, "请求超时，网络不好或者服务器不稳定。");
        } else if (exception instanceof ServerNotFoundException) {
            ToastUtil.show(activity, "未发现指定服务器，清切换网络后重试。");
        } else if (exception instanceof UrlException) {
            ToastUtil.show(activity, "URL错误。");
        } else if (exception instanceof RequestException) {
        } else {
            ToastUtil.show(activity, "未知错误。");
        }

        LogUtil.log("错误：" + exception.getMessage());

        if (callback != null) {
            callback.onFailed(what, response);
        }
        // Shown after the callback on every failure, in addition to any type-specific toast.
        YPSdk.get().showToast("请求接口失败");
    }

    private boolean isSessionExpired(String jsondata) {
        JSONObject json = (JSONObject) JSON.parse(jsondata);
        // fastjson's getIntValue returns 0 for a missing key, so a body without "code" is not
        // treated as expired.
        int ret = json.getIntValue("code");
        if (ret == 1005) {
            return true;
        } else {
            return false;
        }
    }

    private void showErrorDialog(JSONObject json) {
        if (activity != null) {
            String msg;
            // JSON.parse of the body "null" yields null, which falls back to the default expiry
            // message.
            if(json == null)
                msg = "登录失效，请重新登录！";
            else
                msg = json.getString("message");
            // Nothing is shown when the handler was built without an activity.
            new LoginExpiredHelper(activity).setMessage(msg).show();
        }
    }
}
