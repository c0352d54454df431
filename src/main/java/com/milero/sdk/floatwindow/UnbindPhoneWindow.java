/*
 * Shows a dialog where the signed-in user requests a verification code for a phone number and then
 * submits it to unbind that phone from the account. Submitting is refused until a code request has
 * succeeded; on a zero result code the local session is updated to show no bound phone and the
 * dialog closes.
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
import com.milero.sdk.params.UnbindPhoneParams;
import com.milero.sdk.request.ApiSender;

import java.util.Map;

public class UnbindPhoneWindow extends BaseDialog {
	public EditText phoneInput, codeInput;
	public boolean codeSent = false; 
	public VerifyCodeSender codeSender;

	public UnbindPhoneWindow(Context context) {
		super(context, "ppa_floatwindow_select_person_unbind");
		initViews();
	}
	
	@Override
	public void onDismissed() {
		// Stops the code button's countdown so it does not keep running after the dialog closes.
		codeSender.stopCountdown();
	}
	
	public final void initViews() {
		phoneInput = findChildView("et_phone");
		codeInput = findChildView("et_verifyvode");
        Button codeButton = findChildView("codebutton");
        Button btnEnter = findChildView("btn_enter");
        codeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCode();
			}
		});
        btnEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unbindPhone();
			}
		});
		
		codeSender = new VerifyCodeSender(context, codeButton);
        codeSender.updateButton(0);
	}
	
	//发送验证码
	public final void sendCode() {
		final String phone = phoneInput.getText().toString();
    	codeSender.sendCode(phone, phone, "unbind_phone", new VerifyCodeSender.VerifyCallback() {
            @Override
            public void onSuccess() {
            	// Set only from the success callback, so a failed or pending code request keeps
            	// unbindPhone blocked.
            	codeSent = true;
            }
        });
	}
	
	/**
	 * Description: 解绑手机号码操作
	 */
	public final void unbindPhone() {
		if (!codeSent) {
			YPSdk.get().showToast("未发送验证码");
			return;
		}
		String phone = phoneInput.getText().toString();
		String verifycode = codeInput.getText().toString();
		
		// Both inputs are validated before a request is built; a failed check sends nothing.
		if(SdkUtils.checkPhone(context, phone) && SdkUtils.checkVerifyCode(context, verifycode)) {
			Map<String, Object> params = UnbindPhoneParams.buildUnbindPhoneParams(context, SessionManager.getInstance().getUserInfo().getUser_name(), phone, verifycode);
			// The context must be an Activity, or this cast throws.
			ApiSender.postUnbindPhone((Activity) context, params, "", new ResponseCallback<String>() {
				@Override
				public void onSucceed(int what, Response<String> response) {
					JSONObject object = JSON.parseObject(response.getBody());
					int ret = object.getInteger("ret");
					// Any nonzero ret shows the server's msg text to the user and leaves the
					// dialog open.
					if(ret == 0) {
						YPSdk.get().showToast("解除绑定成功");
						// Clears the cached binding so later reads of the session see no bound
						// phone.
						SessionManager.getInstance().getUserInfo().setIs_bindphone(0);
						SessionManager.getInstance().getUserInfo().setUser_phone("");
						dismiss();
					} else {
						String errorMsg = object.getString("msg");
						YPSdk.get().showToast(errorMsg);
					}
				}
				@Override
				public void onFailed(int what, Response<String> response) {
					// The failure callback only logs and shows a generic message; the dialog stays
					// open.
					LogUtil.logError("解除绑定fail");
					YPSdk.get().showToast("请求失败");
				}
			});
		}
	}
}
