/*
 * Builds endpoint URLs by appending a fixed path to a host picked by the static debug flag:
 * testHost when debug is true, releaseHost otherwise. The API, plain and pay host getters all make
 * the same choice, so every URL shares one base. Nothing is cached, so calling setDebug or
 * reassigning either host field changes every URL built afterwards.
 */
package com.milero.sdk.config;

public class UrlConfig {
    public static boolean debug = false;
    public static String testHost = "http://192.168.0.13:7003";
    public static String releaseHost = "https://gw.sdkservice.example";

    /**
     * The result ends with '?', so a query string can follow directly. With debug false it is
     * releaseHost + "/activity/index.html?".
     */
    public static String getActivityUrl() {
        return getApiHostUrl() + "/activity/index.html?";
    }

    public static String getApiHostUrl() {
        // Concatenating with "" turns a host field that was set to null into the string "null"
        // instead of returning null.
        String host = "";
        if (isDebug()) {
            host = "" + testHost;
        } else {
            host = "" + releaseHost;
        }
        return host;
    }

    public static String getCheckIndulgeUrl() {
        return getApiHostUrl() + "/pay/checkindulge.php";
    }

    public static String getHostUrl() {
        String host = "";
        if (isDebug()) {
            host = "" + testHost;
        } else {
            host = "" + releaseHost;
        }
        return host;
    }

    public static String getIdAuthUrl() {
        return getApiHostUrl() + "/user/id_auth_v2.php";
    }

    /**
     * Built from getHostUrl instead of getApiHostUrl; both resolve the host with the same debug
     * check.
     */
    public static String getLogAliveUrl() {
        return getHostUrl() + "/log/alive.php";
    }

    public static String getLogEventUrl() {
        return getHostUrl() + "/log/event.php";
    }

    public static String getLoginUrl() {
        return getApiHostUrl() + "/user/login.php";
    }

    public static String getPayCheckUrl() {
        return getPayHostUrl() + "/pay/commonapi/check.php";
    }

    public static String getPayHostUrl() {
        String host = "";
        if (isDebug()) {
            host = "" + testHost;
        } else {
            host = "" + releaseHost;
        }
        return host;
    }

    public static String getPayOpenUrl() {
        return getPayHostUrl() + "/pay/open.php";
    }

    /**
     * Returns the same string as getUserInfoUpdateUrl and getUserUpdateUrl.
     */
    public static String getProfileUpdateUrl() {
        return getApiHostUrl() + "/user/update.php";
    }

    /**
     * The only path here that sits under /api/ and has no .php suffix.
     */
    public static String getRefreshTokenUrl() {
        return getApiHostUrl() + "/api/user/refreshToken";
    }

    public static String getRegisterUrl() {
        return getApiHostUrl() + "/user/register.php";
    }

    public static String getSdkConfigUrl() {
        return getApiHostUrl() + "/sdk/conf.php";
    }

    public static String getSendCodeUrl() {
        return getApiHostUrl() + "/user/send_code.php";
    }

    public static String getUserCollectionUrl() {
        return getApiHostUrl() + "/user/user_collection.php";
    }

    public static String getUserInfoUpdateUrl() {
        return getApiHostUrl() + "/user/update.php";
    }

    public static String getUserUpdateUrl() {
        return getApiHostUrl() + "/user/update.php";
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * The field is qualified with the class name because the parameter shadows it.
     */
    public static void setDebug(boolean debug) {
        UrlConfig.debug = debug;
    }
}
