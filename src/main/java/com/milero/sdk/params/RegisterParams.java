package com.milero.sdk.params;

import android.content.Context;

import java.util.Map;

public class RegisterParams {
    /** register.php, quick register: name and password, the same fields as a login. */
    public static Map<String, Object> buildQuickRegisterParams(Context context, String name, String password) {
        return LoginParams.buildLoginParams(context, name, password);
    }

    /** register.php, by phone: the phone is the name; the SMS code is required. */
    public static Map<String, Object> buildPhoneRegisterParams(Context context, String phone, String password, String code) {
        Map<String, Object> params = CommonParams.start();
        params.put("name", phone);
        params.put("password", password);
        params.put("code", code);
        return CommonParams.seal(params);
    }
}
