/*
 * Builds the signed parameter map for binding a phone number to a user name. CommonParams.start
 * supplies app_id, the four fields follow, and seal appends time and then the signature over all
 * of them.
 */
package com.milero.sdk.params;

import android.content.Context;

import java.util.Map;

public class BindPhoneParams {
    /** update.php, type bind_phone. */
    public static Map<String, Object> buildBindPhoneParams(Context context, String userName, String phone, String code) {
        Map<String, Object> params = CommonParams.start();
        params.put("type", "bind_phone");
        params.put("name", userName);
        params.put("phone", phone);
        params.put("code", code);
        return CommonParams.seal(params);
    }
}
