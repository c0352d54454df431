package com.milero.sdk.params;

import android.content.Context;

import java.util.Map;

public class PasswordParams {
    /** register.php, quick register: name and password. */
    public static Map<String, Object> buildLoginParams(Context context, String name, String password) {
        Map<String, Object> params = CommonParams.start();
        params.put("name", name);
        params.put("password", password);
        return CommonParams.seal(params);
    }

    /** register.php, by phone: the phone is the name; the SMS code is required. */
    public static Map<String, Object> buildRegisterParams(Context context, String phone, String password, String code) {
        Map<String, Object> params = CommonParams.start();
        params.put("name", phone);
        params.put("password", password);
        params.put("code", code);
        return CommonParams.seal(params);
    }
}
