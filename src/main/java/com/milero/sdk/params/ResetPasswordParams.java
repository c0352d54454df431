/*
 * Builds the update request that resets a password. It holds the reset_passwd type, the phone, the
 * new password and the SMS code, put between CommonParams.start and seal.
 */
package com.milero.sdk.params;

import android.content.Context;

import java.util.Map;

public class ResetPasswordParams {
    /** update.php, type reset_passwd: the account is found by its phone. */
    public static Map<String, Object> buildResetPasswordParams(Context context, String phone, String password, String code) {
        Map<String, Object> params = CommonParams.start();
        params.put("type", "reset_passwd");
        // The phone fills the name field as well, as in phone registration.
        params.put("name", phone);
        params.put("phone", phone);
        params.put("password", password);
        params.put("code", code);
        return CommonParams.seal(params);
    }
}
