/*
 * Requests an SMS verification code and runs a 60-second resend countdown on a button. sendCode
 * checks the phone with SdkUtils and posts signed parameters through ApiSender. On "ret" 0, it
 * starts the countdown and then calls the stored VerifyCallback. The countdown task reposts itself
 * every second, rewriting the button text until it shows the resend state. stopCountdown restores
 * the initial state and discards the Handler and the task.
 */
package com.milero.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.callback.ResponseCallback;
import com.milero.sdk.cp.YPSdk;
import com.milero.sdk.helper.ResUtil;
import com.milero.sdk.helper.SdkUtils;
import com.milero.sdk.http.Response;
import com.milero.sdk.params.CommonParams;
import com.milero.sdk.request.ApiSender;
import com.milero.sdk.util.DeviceUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 验证码发送器
 */
public class VerifyCodeSender {
    private Context mContext;
    private VerifyCallback vcCallback;
    //用于计数和执行轮询操作的handler类
    private Handler handler;
    //60秒倒计时计数
    private int count = 60;
    //计数任务
    private Runnable countTask;
    //相关按钮
    private Button btn;
    public VerifyCodeSender(Context context, Button button) {
        mContext = context;
        btn = button;
    }

    /**
     * 更新按钮状态
     */
    public void updateButton(int state) {
        if (btn != null) {
            if (state == 0) { //恢复到刚进入页面时的状态
                btn.setBackgroundResource(ResUtil.getDrawableId(mContext, "ppa_verifycode_btn_bg"));
                btn.setEnabled(true);
                btn.setText("发送验证码");
                btn.setTextColor(mContext.getResources().getColor(ResUtil.getColorId(mContext, "ppa_vc_color")));
            } else if (state == 1) { //倒计时中，按钮不可点击
                btn.setBackgroundResource(ResUtil.getDrawableId(mContext, "ppa_verifycode_btn_gray_bg"));
                btn.setEnabled(false);
                btn.setTextColor(mContext.getResources().getColor(ResUtil.getColorId(mContext, "ppa_gray_2")));
            } else if (state == 2) { //倒计时结束，可重新发送
                btn.setBackgroundResource(ResUtil.getDrawableId(mContext, "ppa_verifycode_btn_bg"));
                btn.setEnabled(true);
                btn.setText("重新发送");
                btn.setTextColor(mContext.getResources().getColor(ResUtil.getColorId(mContext, "ppa_vc_color")));
            }
        }
    }

    /**
     * 发送验证码，然后在回调接口中处理返回结果
     */
    public void sendCode(String name, String phone, String type, VerifyCallback callback) {
        vcCallback = callback;
        // If the phone check fails, nothing is sent and the callback is never called.
        if (SdkUtils.checkPhone(mContext, phone)) { // 验证手机号合法性
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("app_id", YPSdk.get().getAppInfo().getAppId());
            params.put("device", DeviceUtil.getSystemId(mContext));
            params.put("name", name);
            params.put("phone", phone);
            params.put("time", "" + System.currentTimeMillis() / 1000);
            params.put("type", type);
            // The signature is computed before "sign" is added, so it covers only the six entries
            // above.
            params.put("sign", CommonParams.signParams(params));
            // mContext must be an Activity, or this cast throws ClassCastException.
            ApiSender.postSendCode((Activity)mContext, params, "", new ResponseCallback<String>() {
                @Override
                public void onSucceed(int what, Response<String> response) {
                    JSONObject jsonObject = JSON.parseObject(response.get());
                    int responseCode = jsonObject.getInteger("ret");
                    if (0 == responseCode) { // 验证码发送成功
                        YPSdk.get().showToast("请求验证码成功！");
                        startCountdown();
                        // The countdown is already under way when the caller hears of success.
                        vcCallback.onSuccess();
                    } else { // 其它错误
                        String errMsg = jsonObject.getString("msg");
                        YPSdk.get().showToast(errMsg);
                    }
                }

                @Override
                public void onFailed(int what, Response<String> response) {
                    YPSdk.get().showToast("请求验证码失败！");
                }
            });
        }
    }

    /**
     * 开始倒计时并更新按钮状态
     */
    private void startCountdown() {
        // Creates the Handler once, bound to the Looper of the calling thread, and reuses it until
        // stopCountdown clears it.
        if (handler == null) {
            handler = new Handler();
            countTask = new Runnable() {
                @Override
                public void run() {
                    // With count 2, a tick lowers it to 1 and shows "(1S)". The next tick sees 1,
                    // resets to 60 and shows "重新发送", so there are 59 counting ticks.
                    if (count > 1) { //判断是否到时间
                        count--;
                        updateButton(1); //更新按钮状态
                        btn.setText(String.format(Locale.CHINESE, "重新发送 (%dS)", count));
                        handler.postDelayed(this, 1000); //等待1秒再次调用
                    } else {
                        count = 60;
                        updateButton(2);  //表示等待结束
                    }
                }
            };
        }
        // A zero delay still defers the first tick to the Handler's next message pass.
        handler.postDelayed(countTask, 0); //立即开始执行
    }

    /**
     * 停止倒计时
     */
    public void stopCountdown() {
        updateButton(0);  //更新按钮状态
        count = 60;
        // A null task means the countdown never started, so the handler may also be null. Clearing
        // both makes the next startCountdown build fresh ones.
        if (countTask != null) {
            handler.removeCallbacks(countTask);
            countTask = null;
            handler = null;
        }
    }

    //定义一个接口，供调用者获取发送结果
    public interface VerifyCallback {
        void onSuccess();
    }
}
