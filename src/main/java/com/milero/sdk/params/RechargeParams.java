/*
 * Builds the request map for the pay limit check: the user id and the amount, put between
 * CommonParams.start and seal.
 */
package com.milero.sdk.params;

import android.content.Context;

import com.milero.sdk.account.SessionManager;

import java.util.Map;

public class RechargeParams {
    /** checkindulge.php: may this user pay this amount. */
    public static Map<String, Object> buildRechargeParams(Context context, float amount) {
        Map<String, Object> params = CommonParams.start();
        // The user id is read from the current session, so it is whoever is signed in at call
        // time.
        params.put("user_id", SessionManager.getInstance().getUserId());
        params.put("amount", amount);
        return CommonParams.seal(params);
    }
}
