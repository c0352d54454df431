/*
 * Builds the update request that unbinds a phone: the unbind_phone type, the account name, the
 * phone and its SMS code.
 */
package com.milero.sdk.params;

import android.content.Context;

import java.util.Map;

public class UnbindPhoneParams {
    /** update.php, type unbind_phone. */
    public static Map<String, Object> buildUnbindPhoneParams(Context context, String userName, String phone, String code) {
        Map<String, Object> params = CommonParams.start();
        params.put("type", "unbind_phone");
        // Unlike the reset request, name here is the account name and is separate from the phone.
        params.put("name", userName);
        params.put("phone", phone);
        params.put("code", code);
        return CommonParams.seal(params);
    }
}
