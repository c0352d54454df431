/*
 * Reports the current user's real-name verification state to the server and, when the server
 * answers ret 0, marks the cached user info as verified. Parameters are gathered from the SDK's
 * app info, the session and the device, then signed and posted with no activity, so no wait dialog
 * appears.
 */
package com.milero.sdk.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.account.SessionManager;
import com.milero.sdk.callback.ResponseCallback;
import com.milero.sdk.cp.YPSdk;
import com.milero.sdk.helper.LogUtil;
import com.milero.sdk.http.Response;
import com.milero.sdk.params.CommonParams;
import com.milero.sdk.util.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

public class IdAuthReporter {

    /**
     * Reports the real-name state authState, sent as "bt", for the current user through the user
     * collection endpoint.
     */
    public static void reportIdAuth(Context context, int authState) {
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", YPSdk.get().getAppInfo().getAppId());
        params.put("user_id", SessionManager.getInstance().getUserId());
        params.put("bt", authState);
        params.put("di", DeviceUtil.getSystemId(context));
        // Unix time in whole seconds; for example, 1234567 ms becomes 1234.
        params.put("time", System.currentTimeMillis() / 1000);
        // Signed last so that signParams receives all five fields already in the map.
        params.put("sign", CommonParams.signParams(params));

        ApiSender.postUserCollection(params, "", new ResponseCallback<String>() {
            @Override
            public void onFailed(int what, Response<String> response) {
                LogUtil.log("上报中宣部失败,请求异常");
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                JSONObject jsonObject = JSON.parseObject(response.getData());
                int ret = jsonObject.getInteger("ret");
                if (ret == 0) {
                    // Only ret 0 updates local state; any other ret is just logged with the
                    // server's msg.
                    SessionManager.getInstance().getUserInfo().setIs_idauth(1);
                    LogUtil.log("上报中宣部成功");
                } else {
                    LogUtil.log("上报中宣部失败:" + jsonObject.getString("msg"));
                }
            }
        });
    }

}
