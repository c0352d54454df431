/*
 * Builds the JSON text for the start and alive reports. Both begin from base, which sets the
 * shared event, app, user, device, oaid and time fields. Each then appends its own fields and
 * serializes the object.
 */
package com.milero.sdk.params;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.YPApp;
import com.milero.sdk.account.SessionManager;
import com.milero.sdk.cp.RoleInfo;
import com.milero.sdk.cp.YPSdk;
import com.milero.sdk.util.DeviceUtil;

/**
 * The JSON texts sent as "data" to the event and alive logs.
 */
public class ReportLog {
    /** The start log. */
    public static String buildStartLog(Context context) {
        JSONObject log = base(context, "start");
        log.put("model", DeviceUtil.getModel());
        log.put("os_version", DeviceUtil.getOsVersion());
        log.put("sdk_version", YPSdk.get().getAppInfo().getSdkVersion());
        return log.toJSONString();
    }

    /** The online report sent every 10 minutes, with the role when one is set. */
    public static String buildAliveLog(Context context) {
        // The role fields are optional: with no role set, the alive log carries only the base
        // fields.
        JSONObject log = base(context, "alive");
        RoleInfo role = YPSdk.get().getRole();
        if (role != null) {
            log.put("server_id", role.getServerId());
            log.put("role_id", role.getRoleId());
            log.put("role_level", role.getRoleLevel());
        }
        return log.toJSONString();
    }

    private static JSONObject base(Context context, String event) {
        // The true argument makes fastjson keep insertion order, so event comes first and later
        // fields follow in put order.
        JSONObject log = new JSONObject(true);
        log.put("event", event);
        log.put("app_id", YPSdk.get().getAppInfo().getAppId());
        log.put("user_id", SessionManager.getInstance().getUserId());
        log.put("device", DeviceUtil.getSystemId(context));
        log.put("oaid", YPApp.moaid);
        // Unix seconds, e.g. 12345 ms gives 12.
        log.put("time", System.currentTimeMillis() / 1000);
        return log;
    }
}
