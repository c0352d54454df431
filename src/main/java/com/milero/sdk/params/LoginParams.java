/*
 * Builds the login request map: the name and password are put between CommonParams.start and seal.
 * RegisterParams reuses it for quick register.
 */
package com.milero.sdk.params;

import android.content.Context;

import java.util.Map;

public class LoginParams {
    /** login.php: name and password. */
    public static Map<String, Object> buildLoginParams(Context context, String name, String password) {
        Map<String, Object> params = CommonParams.start();
        params.put("name", name);
        params.put("password", password);
        return CommonParams.seal(params);
    }
}
