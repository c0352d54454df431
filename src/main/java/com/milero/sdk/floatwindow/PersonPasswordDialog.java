/*
 * Dialog for resetting the account password by a code sent to the phone already stored on the
 * session user. initViews reads that phone, shows it masked, and wires the send-code and submit
 * buttons. sendResetCode sets codeSent on success, and submitReset will not post until it is set.
 * submitReset validates the phone, the new password and the code, posts the reset request, and
 * dismisses on a ret of 0. Closing the dialog stops the code-button countdown.
 */
package com.milero.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.account.SessionManager;
import com.milero.sdk.account.VerifyCodeSender;
import com.milero.sdk.callback.ResponseCallback;
import com.milero.sdk.cp.YPSdk;
import com.milero.sdk.helper.LogUtil;
import com.milero.sdk.helper.SdkUtils;
import com.milero.sdk.http.Response;
import com.milero.sdk.params.ResetPasswordParams;
import com.milero.sdk.request.ApiSender;

import java.util.Map;

/**
 * desc: 重置密码
 */
public class PersonPasswordDialog extends BaseDialog {

    public EditText passwordInput;
    public EditText codeInput;
    public VerifyCodeSender codeSender;
    /**
     * The empty default is replaced in initViews with the session user's phone before any button
     * can be used.
     */
    public String phone = "";
    public boolean codeSent = false;

    public PersonPasswordDialog(Context context) {
        super(context, "ppa_floatwindow_select_person_password");
        initViews();
    }

    @Override
    public void onDismissed() {
        codeSender.stopCountdown();
    }

    public final void sendResetCode() {
        // The stored phone is passed as both the account identifier and the target number, with
        // purpose "reset_passwd".
        codeSender.sendCode(phone, phone, "reset_passwd", new VerifyCodeSender.VerifyCallback() {
            @Override
            public void onSuccess() {
                codeSent = true;
            }
        });
    }

    public final void initViews() {
        TextView phoneText = findChildView("phone");
        passwordInput = findChildView("et_password");
        codeInput = findChildView("et_verifyvode");
        Button codeButton = findChildView("codebutton");
        Button enterButton = findChildView("btn_enter");

        // The phone cannot be edited here. The text field shows only the masked form, and the
        // unmasked value is used for the requests.
        phone = SessionManager.getInstance().getUserInfo().getUser_phone();
        phoneText.setText(SdkUtils.maskMiddle(phone));

        // 提交重置密码
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitReset();
            }
        });

        // 发送验证码
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendResetCode();
            }
        });


        codeSender = new VerifyCodeSender(context, codeButton);
        codeSender.updateButton(0);
    }

    public final void submitReset() {
        if (!codeSent) {
            YPSdk.get().showToast("未发送验证码成功");
            return;
        }
        // Checks run in order (phone, then password, then code) and stop at the first failure.
        if (!SdkUtils.checkPhone(context, phone) || !SdkUtils.checkPassword(context, passwordInput.getText().toString()) || !SdkUtils.checkVerifyCode(context, codeInput.getText().toString())) {
            return;
        }
        String code = codeInput.getText().toString();
        String password = passwordInput.getText().toString();
        Map<String, Object> params = ResetPasswordParams.buildResetPasswordParams(context, phone, password, code);
        ApiSender.postResetPassword((Activity) context, params, "", new ResponseCallback<String>() {
            @Override
            public void onFailed(int what, Response<String> response) {
                LogUtil.log("---------------fail");
                YPSdk.get().showToast("请求失败");
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                JSONObject json = JSON.parseObject(response.getBody());
                int ret = json.getInteger("ret");
                // 0 means the reset succeeded. Any other ret shows the server's "msg" and keeps
                // the dialog open, so the user can retry without resending while the code is still
                // accepted.
                if (ret == 0) { // 重置密码成功
                    YPSdk.get().showToast("修改成功");
                    dismiss();
                } else {
                    String msg = json.getString("msg");
                    YPSdk.get().showToast(msg);
                }
            }
        });
    }
}
