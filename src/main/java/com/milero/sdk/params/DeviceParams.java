/*
 * Builds the request map for the config fetch. It adds device and app facts from DeviceUtil, then
 * the ad id and SDK version from the SDK's AppInfo, and returns the map that CommonParams.seal
 * makes of them.
 */
package com.milero.sdk.params;

import android.content.Context;

import com.milero.sdk.bean.AppInfo;
import com.milero.sdk.cp.YPSdk;
import com.milero.sdk.util.DeviceUtil;

import java.util.Map;

public class DeviceParams {
    /** conf.php: the device asking for the SDK config. */
    public static Map<String, Object> build(Context context) {
        // Read once up front, and used only for the last two fields.
        AppInfo info = YPSdk.get().getAppInfo();
        Map<String, Object> params = CommonParams.start();
        params.put("device", DeviceUtil.getSystemId(context));
        params.put("model", DeviceUtil.getModel());
        params.put("os_version", DeviceUtil.getOsVersion());
        params.put("package", DeviceUtil.getPackageName(context));
        params.put("version_name", DeviceUtil.getVersionName(context));
        params.put("ad_id", info.getAdId());
        params.put("sdk_version", info.getSdkVersion());
        return CommonParams.seal(params);
    }
}
