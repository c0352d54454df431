/*
 * Builds the quick-registration screen: it inflates its layout by resource name, fills in a random
 * six-letter account and eight-character password, and sends every click through one onClick
 * switch. Pressing enter runs submitQuickRegister, which checks the agreement box, the device
 * check and the password rule before posting the form through ApiSender. When the response carries
 * ret 0, the new account is logged in with the name and password that were sent. Only a successful
 * login calls exitToGame to close the screen. The other controls refill the credentials, switch to
 * the phone-registration or login view, or open the user agreement page.
 */
package com.milero.sdk.user.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.account.SessionManager;
import com.milero.sdk.callback.ResponseCallback;
import com.milero.sdk.account.LoginManager;
import com.milero.sdk.http.Response;
import com.milero.sdk.params.RegisterParams;
import com.milero.sdk.cp.YPSdk;
import com.milero.sdk.request.ApiSender;
import com.milero.sdk.helper.LogUtil;
import com.milero.sdk.helper.SdkUtils;
import com.milero.sdk.screenshot.ScreenshotUtil;
import com.milero.sdk.ui.RealNameDialog;
import com.milero.sdk.ui.ViewName;
import com.milero.sdk.user.UserActivity;
import com.milero.sdk.user.UserBaseView;
import com.milero.sdk.user.UserWebViewActivity;
import com.milero.sdk.view.TextViewWithLine;
import com.yp.mutil.MutilSdk;

import java.security.SecureRandom;
import java.util.Map;

//快速注册
public class RegisterQuickView extends UserBaseView implements View.OnClickListener {


    /**
     * Password field; initViews starts it as plain text, and the eye box switches it between plain
     * and masked display.
     */
    public EditText passwordInput;
    /**
     * Holds the generated account name, which submitQuickRegister reads as text and sends as the
     * account.
     */
    public TextView accountText;
    /**
     * Refresh control; clicking it generates new credentials, and onFailed makes it visible after
     * a failed request.
     */
    public TextView refreshAccountText;
    public TextView backToLoginText;
    public Button enterButton;
    public CheckBox agreementCheckBox;
    public CheckBox eyeCheckBox;

    /**
     * refreshLabel is the label put on the refresh control in initViews.
     */
    public final String screenshotLabel = "截屏保存";
    public final String refreshLabel = "刷新账号";

    public RegisterQuickView(Context context) {
        super(context);
    }

    public RegisterQuickView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public RegisterQuickView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    public void init() {

    }

    @Override
    public void initViews(Context context, AttributeSet attributeSet) {
        // Views are looked up by resource name rather than R ids, so each name below must match an
        // id in this layout.
        inflateLayout("ppa_user_register_quick_view");
        setTitle("快速注册");
        passwordInput = (EditText) findViewByName("et_password");
        accountText = (TextView) findViewByName("et_account");
        refreshAccountText = (TextView) findViewByName("tv_refresh_account");

        backToLoginText = (TextView) findViewByName("back_to_login");

        enterButton = (Button) findViewByName("btn_enter");

        TextViewWithLine loginWithTelButton = (TextViewWithLine) findViewByName("tv_phone_register");
        agreementCheckBox = (CheckBox) findViewByName("cb_select");
        TextViewWithLine tvServiceDetail = (TextViewWithLine) findViewByName("tv_service_detail");
        eyeCheckBox = (CheckBox) findViewByName("cb_eye");

        refreshAccountText.setText(refreshLabel);

        // All five click targets share this view's onClick, which tells them apart by ids resolved
        // from the same names.
        backToLoginText.setOnClickListener(this);
        refreshAccountText.setOnClickListener(this);
        enterButton.setOnClickListener(this);
        loginWithTelButton.setOnClickListener(this);
        tvServiceDetail.setOnClickListener(this);

        //眼睛按钮切换密码明文/密文显示
        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        eyeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checked means the password is shown; setChecked fires this listener only when
                // the state actually changes, so the starting mode set above must already match a
                // checked box.
                if (eyeCheckBox.isChecked()) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        //填充随机账号密码
        fillRandomCredentials();
    }

    //注册完成后关闭页面，返回游戏
    public final void exitToGame() {
        // The screenshot is taken first, while the registration activity is still showing; the
        // context must be a UserActivity here.
        ScreenshotUtil.saveScreenshotWithPermission((UserActivity) context);
        ((Activity) context).finish();
        // The real-name dialog goes on the game's activity because the current one is finishing.
        RealNameDialog.showRealNameIfNeeded(YPSdk.get().getGameActivity());
    }

    //填充随机账号密码
    public void fillRandomCredentials() {
        // Clearing the fields and checking both boxes resets the form, so each refresh also
        // re-accepts the agreement and shows the new password.
        passwordInput.setText("");
        accountText.setText("");
        agreementCheckBox.setChecked(true);
        eyeCheckBox.setChecked(true);
        String lowerLetters = "abcdefghijklmnopqrstuvwxyz";
        String numbersAndLetters = "abcdefghijklmnopqrstuvwxyz0123456789";
        // The account has 6 lowercase letters (26^6 = 308,915,776 choices) and the password 8
        // characters from 36 (36^8 ≈ 2.8 trillion).
        String randomAccount = generateRandomString(lowerLetters, 6);
        String randomPassword = generateRandomString(numbersAndLetters, 8);

        accountText.setText(randomAccount);
        passwordInput.setText(randomPassword);
    }

    //生成随机字符串
    public final String generateRandomString(String chars, int length) {
        // Each character is picked on its own, uniformly from chars, so chars "ab" with length 3
        // can give "bab". chars must not be empty because nextInt(0) throws, and a length of 0
        // returns an empty string.
        StringBuilder stringBuilder = new StringBuilder();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < length; i++) {
            stringBuilder.append(chars.charAt(random.nextInt(chars.length())));
        }
        return stringBuilder.toString();
    }

    //快速注册
    public void submitQuickRegister() {
        // The checks run in order: agreement, then device, then password, and the first failure
        // stops before any network request.
        if (!agreementCheckBox.isChecked()) {
            YPSdk.get().showToast("请勾选同意用户协议");
            return;
        }

        // A device that SdkUtils.isRegisterAllowed rejects gets the emulator toast and sends no
        // request.
        if (!SdkUtils.isRegisterAllowed(context)) {
            YPSdk.get().showToast("您正在使用模拟器，无法进行注册！");
            return;
        }

        String password = passwordInput.getText().toString();
        String account = accountText.getText().toString();
        // If the password rule fails, nothing is posted and the method simply ends.
        boolean check = SdkUtils.checkPassword(context, password);

        if (check) {
            Map<String, Object> registerParams = RegisterParams.buildQuickRegisterParams(context, account, password);
            // The password is passed along with the params map; onSucceed logs in with values read
            // back from the response, not from the input fields.
            ApiSender.postQuickRegister((Activity) context, registerParams, password, new ResponseCallback<String>() {
                @Override
                public void onSucceed(int code, Response<String> response) {
                    JSONObject jsonObject = JSON.parseObject(response.getBody());
                    int retCode = jsonObject.getInteger("ret");
                    // Only ret 0 counts as success; any other value logs the raw body and shows
                    // the server's msg text.
                    if (retCode == 0) {
                        //注册成功
                        MutilSdk.get().registerReport("quick");
                        // The user name comes from the "name" param of the request that was sent,
                        // not from the response body. The password comes back as the request tag.
                        String userName = (String) response.request().getParams().getValue("name");
                        // Concatenating with an empty string turns a null tag into the text "null"
                        // instead of throwing.
                        String sentPassword = "" + response.getTag();
                        LoginManager.getInstance().login((Activity) context, userName, sentPassword, new LoginManager.LoginCallback() {
                            @Override
                            public void onComplete(boolean success) {
                                // A failed login leaves this screen open with the just-registered
                                // credentials still filled in.
                                if (success) {
                                    exitToGame();
                                }
                            }

                        });
                    } else {
                        LogUtil.debug(response.getBody());
                        YPSdk.get().showToast(jsonObject.getString("msg"));
                    }
                }

                @Override
                public void onFailed(int code, Response<String> response) {
                    LogUtil.error("quick login fail");
                    // A failed request clears the session's stored account and shows the refresh
                    // control so new credentials can be generated.
                    SessionManager.getInstance().setAccount("");
                    refreshAccountText.setVisibility(VISIBLE);
                    YPSdk.get().showToast("请求失败");
                }
            });
        }
    }


    @Override
    public void setData(Object obj) {

    }


    @Override
    public ViewName getViewName() {
        // Names this screen with the same ViewName values that UserActivity.show uses here to
        // switch views.
        return ViewName.RegisterQuickView;
    }

    @Override
    public void onClick(View v) {
        // Clicks that isFastClick reports as too quick are dropped, so a double tap on enter does
        // not post two registrations.
        if (isFastClick()) {
            return;
        }

        int id = v.getId();
        // Ids are resolved from names on each click and compared in order; the first match wins.
        if (id == getIdByName("tv_refresh_account")) {
            fillRandomCredentials();
        } else if (id == getIdByName("ll_back_to_login")) {
            //此控件的点击不做处理
        } else if (id == getIdByName("btn_enter")) {
            submitQuickRegister();
        } else if (id == getIdByName("tv_phone_register")) {
            ((UserActivity) context).show(ViewName.RegisterPhoneView, null);
        } else if (id == getIdByName("tv_service_detail")) {
            // Opens the agreement page bundled in the app's assets in the SDK's web view activity.
            Intent intent = UserWebViewActivity.newIntent(context, "file:///android_asset/yp_protocol.html", "用户协议");
            context.startActivity(intent);
        } else if (id == getIdByName("back_to_login")) {
            ((UserActivity) context).show(ViewName.LoginView, null);
        }
    }

}
