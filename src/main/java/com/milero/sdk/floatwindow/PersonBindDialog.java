/*
 * Dialog for binding a phone number to the logged-in account. initViews wires a send-code button
 * to sendBindCode and a confirm button to submitBind. A successful code send sets codeSent, and
 * submitBind refuses to post until it is set. On a ret of 0, the session user is marked as bound
 * and given the returned phone number, which changes which items FloatMenu lists next time.
 * Closing the dialog stops the code-button countdown.
 */
package com.milero.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.account.SessionManager;
import com.milero.sdk.account.VerifyCodeSender;
import com.milero.sdk.callback.ResponseCallback;
import com.milero.sdk.cp.YPSdk;
import com.milero.sdk.helper.LogUtil;
import com.milero.sdk.helper.SdkUtils;
import com.milero.sdk.http.Response;
import com.milero.sdk.params.BindPhoneParams;
import com.milero.sdk.request.ApiSender;

import java.util.Map;

/**
 * desc: 绑定手机
 */
public class PersonBindDialog extends BaseDialog {

    public EditText phoneInput;
    public EditText codeInput;
    public VerifyCodeSender codeSender;
    /**
     * This is set only by a successful send and never cleared, so later edits to the phone field
     * do not require a new code.
     */
    public boolean codeSent = false;

    public PersonBindDialog(Context context) {
        super(context, "ppa_floatwindow_select_person_bind");
        initViews();
    }

    @Override
    public void onDismissed() {
        // codeSender is created in the constructor, so it exists by the time the popup can close.
        codeSender.stopCountdown();
    }

    public final void submitBind() {
        if (!codeSent) {
            YPSdk.get().showToast("未发送验证码");
            return;
        }

        String phone = phoneInput.getText().toString();
        String code = codeInput.getText().toString();
        // Each check returns false to stop the submission; the phone is checked before the code.
        if (!SdkUtils.checkPhone(context, phone) || !SdkUtils.checkVerifyCode(context, code)) {
            return;
        }
        Map<String, Object> params = BindPhoneParams.buildBindPhoneParams(context, SessionManager.getInstance().getUserInfo().getUser_name(), phone, code);

        ApiSender.postBindPhone((Activity) context, params, "", new ResponseCallback<String>() {
            @Override
            public void onFailed(int what, Response<String> response) {
                LogUtil.log("解除绑定fail");
                YPSdk.get().showToast("请求失败");
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                JSONObject json = JSON.parseObject(response.getBody());
                int ret = json.getInteger("ret");
                // 0 means bound. Any other ret shows the server's "msg" and keeps the dialog open.
                if (ret == 0) { // 绑定成功
                    YPSdk.get().showToast("绑定成功");
                    // The stored phone comes from the response's data.data field, not from the
                    // text the user typed.
                    String phone = json.getJSONObject("data").getString("data");
                    SessionManager.getInstance().getUserInfo().setIs_bindphone(1);//绑定成功添加绑定标识
                    SessionManager.getInstance().getUserInfo().setUser_phone(phone);//赋值手机号码
                    dismiss();
                } else {
                    String tip = json.getString("msg");
                    YPSdk.get().showToast(tip);
                }
            }
        });

    }

    public final void sendBindCode() {
        String username = SessionManager.getInstance().getUserInfo().getUser_name();
        // The account name goes first and the typed phone second, with purpose "bind_phone".
        codeSender.sendCode(username, phoneInput.getText().toString(), "bind_phone", new VerifyCodeSender.VerifyCallback() {

            @Override
            public void onSuccess() {
                codeSent = true;
            }
        });
    }

    public final void initViews() {
        phoneInput = findChildView("et_phone");
        codeInput = findChildView("et_verifyvode");
        Button codeButton = findChildView("codebutton");
        Button enterButton = findChildView("btn_enter");

        // 发送验证码
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendBindCode();
            }
        });
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitBind();
            }
        });

        // The click listeners read codeSender only when clicked, which is after the constructor
        // has finished.
        codeSender = new VerifyCodeSender(context, codeButton);
        codeSender.updateButton(0);
    }
}
