package com.milero.sdk.params;

import com.milero.sdk.cp.YPSdk;
import com.milero.sdk.helper.Digest;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signing and the fields every request carries.
 */
public class CommonParams {
    /**
     * MD5 hex of the entries sorted by key as "k=v" joined with '&', followed by the app key.
     * Callers add "sign" afterwards.
     */
    public static String signParams(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        sb.append(YPSdk.get().getAppInfo().getAppKey());
        return Digest.hash(sb.toString());
    }

    public static String sign(Map<String, Object> params) {
        return signParams(params);
    }

    /** A new map holding app_id; the builders add their fields, then {@link #seal}. */
    static Map<String, Object> start() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("app_id", YPSdk.get().getAppInfo().getAppId());
        return params;
    }

    /** Adds time (seconds) and then sign, last. */
    static Map<String, Object> seal(Map<String, Object> params) {
        params.put("time", System.currentTimeMillis() / 1000);
        params.put("sign", signParams(params));
        return params;
    }
}
