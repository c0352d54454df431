/*
 * Dialog that submits a real name and ID number for identity verification. The confirm button
 * validates both fields, builds a signed parameter map and posts it. On a ret of 0, it marks the
 * session user as verified and closes. That flag makes FloatMenu leave out the real-name item and
 * hide the unverified label the next time it is shown.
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
import com.milero.sdk.callback.ResponseCallback;
import com.milero.sdk.cp.YPSdk;
import com.milero.sdk.helper.SdkUtils;
import com.milero.sdk.http.Response;
import com.milero.sdk.params.CommonParams;
import com.milero.sdk.request.ApiSender;
import com.milero.sdk.ui.ThrottledClickListener;

import java.util.HashMap;
import java.util.Map;

/**
 * desc: 实名认证弹窗
 */
public class RealNameDialog extends BaseDialog {
    public EditText nameInput;
    public EditText idInput;

    public RealNameDialog(Context context) {
        super(context, "ppa_floatwindow_select_person_realname");
        initViews();
    }

    /**
     * Nothing to release: this dialog has no countdown or other running state.
     */
    @Override
    public void onDismissed() {
    }

    public final void initViews() {
        nameInput = findChildView("et_realname");
        idInput = findChildView("et_idcard");
        Button confirmButton = findChildView("btn_confirm");

        confirmButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onViewClick(View v) {
                // The ID is validated after the name; both are read fresh from the fields on each
                // click.
                String idCard = idInput.getText().toString();
                String name = nameInput.getText().toString();
                if (!SdkUtils.checkRealName(context, name) || !SdkUtils.checkIdCard(context, idCard)) {
                    return;
                }
                Map<String, Object> params = new HashMap<>();
                params.put("app_id", YPSdk.get().getAppInfo().getAppId());
                params.put("user_id", SessionManager.getInstance().getUserId());
                params.put("id_number", idCard);
                // This is sent as a constant 0 on every request.
                params.put("id_idauth", 0);
                params.put("real_name", name);

                params.put("time", System.currentTimeMillis() / 1000);
                // signParams runs before "sign" is put, so the signature covers only the other
                // five parameters.
                params.put("sign", CommonParams.signParams(params));

                ApiSender.postIdAuth((Activity) context, params, "", new ResponseCallback<String>() {
                    @Override
                    public void onFailed(int what, Response<String> response) {
                        YPSdk.get().showToast("实名认证失败");
                    }

                    @Override
                    public void onSucceed(int what, Response<String> response) {
                        JSONObject json = JSON.parseObject(response.getBody());
                        int ret = json.getInteger("ret");
                        // Any other ret shows the server's "msg" and leaves the dialog open for
                        // correction.
                        if (ret == 0) { // 实名认证成功
                            YPSdk.get().showToast("实名认证成功");
                            //修改用户认证标识
                            SessionManager.getInstance().getUserInfo().setIs_idauth(1);
                            dismiss();
                        } else {
                            String msg = json.getString("msg");
                            YPSdk.get().showToast(msg);
                        }
                    }
                });
            }
        });
    }
}
