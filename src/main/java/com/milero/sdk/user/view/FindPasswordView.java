/*
 * Lets a user reset a password by phone. The account field serves as the phone number. A
 * verification code is requested through a VerifyCodeSender bound to the send button, and the new
 * password is posted together with that code. initViews must run first, because it looks up the
 * widgets and creates codeSender, which init, reset and the click handlers all use. The codeSent
 * flag is set only by the send callback and cleared by init, and it gates submission. A successful
 * reset switches the host UserActivity back to the login view.
 */
package com.milero.sdk.user.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.account.VerifyCodeSender;
import com.milero.sdk.callback.ResponseCallback;
import com.milero.sdk.cp.YPSdk;
import com.milero.sdk.helper.SdkUtils;
import com.milero.sdk.http.Response;
import com.milero.sdk.params.ResetPasswordParams;
import com.milero.sdk.request.ApiSender;
import com.milero.sdk.ui.ViewName;
import com.milero.sdk.user.UserActivity;
import com.milero.sdk.user.UserBaseView;

import java.util.Map;

public class FindPasswordView extends UserBaseView implements View.OnClickListener{

	public EditText accountInput;
	public EditText passwordInput;
	public EditText verifyCodeInput;
	public Button sendCodeButton;
	public Button confirmButton;
	public TextView backToLoginView;

	public VerifyCodeSender codeSender;
	public String verifyCodeText = "";
	/**
	 * Becomes true only in the send-code success callback and false again in init();
	 * submitNewPassword refuses to post while it is false.
	 */
	public boolean codeSent = false;

	public FindPasswordView(Context context) {
		super(context);
	}
	
	public FindPasswordView(Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
	}

	public FindPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void getVerifyCode() {
		String account = accountInput.getText().toString();
		// The raw account text goes in both of the first two arguments, with "reset_passwd" as the
		// purpose.
		codeSender.sendCode(account, account, "reset_passwd", new VerifyCodeSender.VerifyCallback() {
			@Override
			public void onSuccess() {
				codeSent = true;
			}
		});
	}

	public final void submitNewPassword() {
		// Refusals come in order: no code sent yet, then the account must pass the phone check,
		// then the password and code checks; && stops at the first check that fails.
		if (!codeSent) {
			YPSdk.get().showToast("未发送验证码成功");

		} else if (SdkUtils.checkPhone(context, accountInput.getText().toString())
				&& SdkUtils.checkPassword(context, passwordInput.getText().toString())
				&& SdkUtils.checkVerifyCode(context, verifyCodeInput.getText().toString())) {
			String userName = accountInput.getText().toString();
			String verifyCode = verifyCodeInput.getText().toString();
			String password = passwordInput.getText().toString();
			Map<String, Object> params = ResetPasswordParams.buildResetPasswordParams(context, userName, password, verifyCode);
			// The tag is left empty, because the success handler reads only the JSON body.
			ApiSender.postResetPassword((Activity) context, params, "", new ResponseCallback<String>() {
				@Override
				public void onFailed(int action, Response<String> resp) {
					YPSdk.get().showToast("请求失败");
				}

				@Override
				public void onSucceed(int action, Response<String> resp) {
					JSONObject result = JSON.parseObject(resp.getResult());
					// A ret of 0 means the reset went through; any other value shows the server's
					// msg text and leaves the form filled in.
					if (result.getInteger("ret") == 0) {
						YPSdk.get().showToast("修改成功");
						UserActivity activity = (UserActivity) context;
						// Stops the resend countdown tied to sendCodeButton before switching
						// back to the login view.
						codeSender.stopCountdown();
						activity.show(ViewName.LoginView, "");
					} else {
						String msg = result.getString("msg");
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

		// Confirm submits, the send button requests a code, and the back link returns to the login
		// view with null data.
		if (viewId == getIdByName("btn_enter")) {
			submitNewPassword();
			
		} else if (viewId == getIdByName("btn_find_account_pas")) {
			getVerifyCode();

		} else if (viewId == getIdByName("back_to_login")) {
			((UserActivity) context).show(ViewName.LoginView, null);
		}
	}

	@Override
	public ViewName getViewName() {
		return ViewName.FindPasswordView;
	}

	@Override
	public void init() {
		// Clearing the flag and the code field means each fresh visit must request a new code; the
		// account and password fields keep their text.
		codeSent = false;
		verifyCodeText = "";
		verifyCodeInput.setText(verifyCodeText);
		codeSender.updateButton(0);
	}

	@Override
	public void initViews(Context context, AttributeSet attrs) {
		inflateLayout("ppa_user_findpassword_view");
		
		setTitle("重置密码");

		accountInput = ((EditText) findViewByName("et_account"));
		passwordInput = ((EditText) findViewByName("et_password"));
		verifyCodeInput = ((EditText) findViewByName("et_verifyvode"));
		sendCodeButton = (Button) findViewByName("btn_find_account_pas");
		confirmButton = (Button) findViewByName("btn_enter");
		backToLoginView = ((TextView) findViewByName("back_to_login"));

		confirmButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
		backToLoginView.setOnClickListener(this);

		// This must run after sendCodeButton is looked up, because the sender is bound to that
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
}
