package demo;

import android.os.Handler;
import android.os.Looper;

import eldetia.game.browser.GameRuntime;

import org.json.JSONObject;

/**
 * The join between the game's script and the platform. Calls from the script go to {@link #sdk};
 * events go back to the script as one call each, e.g. {@code onPayCancel("order1")}.
 */
public class JSBridge {

    /** Main-looper handler the bridge target posts its work to. */
    public static Handler m_Handler = new Handler(Looper.getMainLooper());
    public static IJSBridge sdk;

    public static void login() {
        sdk.login();
    }

    public static void logout() {
        sdk.logout();
    }

    public static void pay(String data) {
        sdk.pay(data);
    }

    public static void setUserInfo(String param) {
        sdk.setUserInfo(param);
    }

    public static void exit() {
        sdk.exit();
    }

    public static void exitforce() {
        sdk.exitforce();
    }

    public static void onInitSuccess() {
        callJS("onInitSuccess");
    }

    public static void onInitFailed(String msg) {
        callJS("onInitFailed", msg);
    }

    public static void onLoginSuccess(JSONObject info) {
        callJS("onLoginSuccess", info);
    }

    public static void onLoginFailed(String msg) {
        callJS("onLoginFailed", msg);
    }

    public static void onLoginCancel() {
        callJS("onLoginCancel");
    }

    public static void onLogoutSuccess() {
        callJS("onLogoutSuccess");
    }

    public static void onLogoutFailed() {
        callJS("onLogoutFailed");
    }

    public static void onPaySuccess(String orderId, String cpOrderId, String extend) {
        callJS("onPaySuccess", orderId, cpOrderId, extend);
    }

    public static void onPayFailed(String orderId, String cpOrderId, String extend) {
        callJS("onPayFailed", orderId, cpOrderId, extend);
    }

    public static void onPayCancel(String orderId) {
        callJS("onPayCancel", orderId);
    }

    public static void onExitSuccess() {
        callJS("onExitSuccess");
    }

    /** Builds {@code name(arg,...)} with each argument as JSON and hands it to the engine. */
    private static void callJS(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int n = 0; n < args.length; n++) {
            if (n > 0) {
                sb.append(',');
            }
            sb.append(args[n] instanceof JSONObject ? args[n].toString() : JSONObject.quote((String) args[n]));
        }
        GameRuntime.runJS(sb.append(')').toString());
    }
}
