// Stand-in for the ad attribution SDK (com.yp.mutil): it reports nothing, it logs and keeps each
// event as "name value value ...".
package com.yp.mutil;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.yp.mutilbase.PayReportInfo;
import com.yp.mutilbase.RoleReportInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MutilSdk {

    /** Every event, in order, e.g. "levelup 12" or "registerReport quick". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private static final MutilSdk INSTANCE = new MutilSdk();

    public static MutilSdk get() {
        return INSTANCE;
    }

    public void initApp(Context context, boolean available) {
        event("initApp", available);
    }

    public void onCreateActivity(Activity activity) {
        event("onCreateActivity", activity.getClass().getName());
    }

    public void initMutilSdk(Activity activity) {
        event("initMutilSdk", activity.getClass().getName());
    }

    public void levelup(int level) {
        event("levelup", level);
    }

    public void enterServer(RoleReportInfo info) {
        event("enterServer", info.getUserId(), info.getServerId(), info.getServerName(), info.getRoleId(),
                info.getRoleName(), info.getRoleLevel());
    }

    public void loginReport(String userId) {
        event("loginReport", userId);
    }

    public void registerReport(String type) {
        event("registerReport", type);
    }

    public void payReport(PayReportInfo info) {
        event("payReport", info.getMoney(), info.getProductId(), info.getProductName(), info.getPayType(),
                info.getProducType());
    }

    public void onResume(Activity activity) {
        event("onResume", activity.getClass().getName());
    }

    public void onPause(Activity activity) {
        event("onPause", activity.getClass().getName());
    }

    private static void event(String name, Object... values) {
        StringBuilder sb = new StringBuilder(name);
        for (Object value : values) {
            sb.append(' ').append(value);
        }
        Log.d("MutilSdk", sb.toString());
        events.add(sb.toString());
    }
}
