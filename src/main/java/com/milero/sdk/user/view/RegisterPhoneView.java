/*
 * Registers a new account by phone number. It requests a verification code through a
 * VerifyCodeSender bound to the send button, posts the phone, password and code, and on success
 * logs straight in with the same credentials. Both sending a code and registering are refused when
 * SdkUtils.isRegisterAllowed returns false. The codeSent flag, set only by the send callback and
 * cleared by init, gates submission. After the automatic login succeeds, the real-name prompt is
 * requested if needed and the host UserActivity closes. initViews must run first, because it
 * creates codeSender, which init, reset and the handlers use.
 */
package com.milero.sdk.user.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.account.LoginManager;
import com.milero.sdk.account.VerifyCodeSender;
import com.milero.sdk.callback.ResponseCallback;
import com.milero.sdk.cp.YPSdk;
import com.milero.sdk.helper.LogUtil;
import com.milero.sdk.helper.SdkUtils;
import com.milero.sdk.http.Response;
import com.milero.sdk.params.RegisterParams;
import com.milero.sdk.request.ApiSender;
import com.milero.sdk.ui.RealNameDialog;
import com.milero.sdk.ui.ViewName;
import com.milero.sdk.user.UserActivity;
import com.milero.sdk.user.UserBaseView;
import com.milero.sdk.user.UserWebViewActivity;
import com.milero.sdk.view.TextViewWithLine;
import com.yp.mutil.MutilSdk;

import java.util.Map;

public class RegisterPhoneView extends UserBaseView implements View.OnClickListener {
    public EditText phoneInput;
    public EditText codeInput;
    public EditText passwordInput;
    public Button registerButton;
    public Button sendCodeButton;
    public TextView backToLoginView;
    public CheckBox agreementCheckBox;
    public VerifyCodeSender codeSender;
    public String verifyCodeText = "";
    public boolean codeSent = false;

    public RegisterPhoneView(Context context) {
        super(context);
    }

    public RegisterPhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RegisterPhoneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /*************************** Action ****************************/

    private void getVerifyCode() {
        // 判断该机是否是模拟器，如果是模拟器，则不发送验证码
        if (!SdkUtils.isRegisterAllowed(context)) {
            YPSdk.get().showToast("您正在使用模拟器，无法发送注册验证码！");
            return;
        }
        String phone = phoneInput.getText().toString();
        // The phone text goes in both of the first two arguments, with "register" as the purpose;
        // only the onSuccess callback changes state here.
        codeSender.sendCode(phone, phone, "register", new VerifyCodeSender.VerifyCallback() {
            @Override
            public void onSuccess() {
                codeSent = true;
            }
        });
    }

    /**
     * Refusals come in this order: device check, unticked agreement box, no code sent yet, then
     * the phone, password and code checks. Each refusal stops the rest, so at most one message is
     * shown per tap.
     */
    public final void submitRegister() {
        // 判断该机是否是模拟器，如果是模拟器，则不允许注册
        if (!SdkUtils.isRegisterAllowed(context)) {
            YPSdk.get().showToast("您正在使用模拟器，无法注册！");
            return;
        } else if (!agreementCheckBox.isChecked()) {
            YPSdk.get().showToast("请勾选同意用户协议");
        } else if (!codeSent) {
            YPSdk.get().showToast("未发送验证码成功");

        } else if (SdkUtils.checkPhone(context, phoneInput.getText().toString())
                && SdkUtils.checkPassword(context, passwordInput.getText().toString())
                && SdkUtils.checkVerifyCode(context, codeInput.getText().toString())) {
            String userName = phoneInput.getText().toString();
            String userPwd = passwordInput.getText().toString();
            String verifyCode = codeInput.getText().toString();
            Map<String, Object> params = RegisterParams.buildPhoneRegisterParams(context, userName, userPwd, verifyCode);
            // The password is passed as the tag so the success handler can read it back through
            // resp.getTag() for the automatic login.
            ApiSender.postPhoneRegister((Activity) context, params, userPwd, new ResponseCallback<String>() {
                @Override
                public void onFailed(int action, Response<String> resp) {
                    LogUtil.debug("---------------fail");
                    YPSdk.get().showToast("请求失败");
                }

                @Override
                public void onSucceed(int action, Response<String> resp) {
                    JSONObject obj = JSON.parseObject(resp.getResult());
                    // Only ret 0 goes on to the login; any other value shows the server's msg and
                    // leaves the form as it is.
                    if (obj.getInteger("ret") == 0) {
                        obj.getJSONObject("data").getString("user_id");
                        codeSender.stopCountdown();
                        // Reports a phone-type registration to MutilSdk before the login request
                        // is made.
                        MutilSdk.get().registerReport("phone");
                        // The name is read back from the sent request's "name" parameter instead
                        // of the input field, so edits made to the field after submitting do not
                        // change the login.
                        String userName = (String) resp.request().getParams().getValue("name");
                        // Concatenating with "" turns the tag object back into a String.
                        String userPwd = "" + resp.getTag();
                        LoginManager.getInstance().login((Activity) getRegisterContext(), userName, userPwd,
                                new LoginManager.LoginCallback() {

                                    @Override
                                    public void onComplete(boolean success) {
                                        // A failed login leaves this view open, with no message
                                        // from here.
                                        if (success) {
                                            //判断是否是实名验证用户
                                            RealNameDialog.showRealNameIfNeeded(YPSdk.get().getGameActivity());
                                            ((UserActivity) getJumpContext()).close();
                                        }
                                    }
                                });
                    } else {
                        String msg = obj.getString("msg");
                        YPSdk.get().showToast(msg);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (isFastClick()) {
            return;
        }
        int viewId = v.getId();
        if (viewId == getIdByName("btn_register")) {//注册
            submitRegister();

        } else if (viewId == getIdByName("btn_find_account_pas")) {//客户输入手机号码，获取验证码
            getVerifyCode();

        } else if (viewId == getIdByName("ll_back_to_login")) {//返回登陆

        } else if (viewId == getIdByName("tv_quick_register")) {//快速注册
            ((UserActivity) context).show(ViewName.RegisterQuickView, null);

        } else if (viewId == getIdByName("back_to_login")) {//返回登陆
            ((UserActivity) context).show(ViewName.LoginView, null);
        } else if (viewId == getIdByName("tv_service_detail")) {//用户协议详情
            // Opens the bundled agreement page from the app's assets in UserWebViewActivity,
            // started from this view's context.
            Intent intent = UserWebViewActivity.newIntent(context, "file:///android_asset/yp_protocol.html", "用户协议");
            context.startActivity(intent);
        }
    }

    /*************************** Override ****************************/

    @Override
    public ViewName getViewName() {
        return ViewName.RegisterPhoneView;
    }


    @Override
    public void init() {
        // Clears the sent flag and the phone and code fields; the password field and the agreement
        // box keep their state.
        codeSent = false;
        verifyCodeText = "";
        phoneInput.setText("");
        codeInput.setText(verifyCodeText);
        codeSender.updateButton(0);
    }

    @Override
    public void initViews(Context context, AttributeSet attrs) {
        inflateLayout("ppa_user_register_phone_view");

        setTitle("手机注册");

        phoneInput = (EditText) findViewByName("et_phone");
        codeInput = ((EditText) findViewByName("et_verifyvode"));
        passwordInput = ((EditText) findViewByName("et_passwd"));
        registerButton = (Button) findViewByName("btn_register");
        TextViewWithLine quickRegisterTV = ((TextViewWithLine) findViewByName("tv_quick_register"));

        sendCodeButton = (Button) findViewByName("btn_find_account_pas");
        // INVISIBLE hides the quick-register link but keeps its space in the layout; its click
        // listener is still attached below.
        if (!SdkUtils.isQuickRegisterSupported()) {
            quickRegisterTV.setVisibility(View.INVISIBLE);
        }
        agreementCheckBox = (CheckBox) findViewByName("cb_select");
        backToLoginView = ((TextView) findViewByName("back_to_login"));

        backToLoginView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        quickRegisterTV.setOnClickListener(this);
        ((TextViewWithLine) findViewByName("tv_service_detail")).setOnClickListener(this);

        // This must come after sendCodeButton is looked up, because the sender is bound to that
        // button.
        codeSender = new VerifyCodeSender(this.context, sendCodeButton);
    }

    @Override
    public void reset() {
        super.reset();
        // stopCountdown runs after the base reset so the send-button countdown does not carry on
        // past a reset.
        codeSender.stopCountdown();
    }

    /**
     * 获取上下文对象
     *
     * @return
     */
    private Context getRegisterContext() {
        return context;
    }

    /**
     * 获取上下文对象
     *
     * @return
     */
    private Context getJumpContext() {
        return context;
    }
}
