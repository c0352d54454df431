/*
 * Connects the SDK to the activity lifecycle and passes SDK results to JSBridge. onCreate installs
 * a JSBridgeSdk as JSBridge.sdk and stores this activity in the static mActivity. It registers the
 * listener before it initializes the SDK. Each lifecycle, new-intent, activity-result and
 * permission callback calls super and then the matching SDK method. A failed or cancelled login
 * reports to JSBridge and then calls JSBridge.login() again.
 */
package galdenix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.milero.sdk.cp.LoginInfo;
import com.milero.sdk.cp.YPCode;
import com.milero.sdk.cp.YPSdk;
import com.milero.sdk.cp.listener.YPSdkListener;

import demo.JSBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends demo.MainActivity {

    /**
     * Set in onCreate and read by JSBridgeSdk.exitforce.
     */
    public static Activity mActivity = null;
    /**
     * appId is also sent to the script as channelId in each successful login result.
     */
    protected String appId = "YOUR_APP_ID";
    protected String appKey = "YOUR_APP_KEY";
    private static String TAG = "sfwarning";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bridge target is assigned before the SDK starts, so that script calls have a
        // handler.
        JSBridge.sdk = new JSBridgeSdk();
        mActivity = this;
        // The listener is registered before initSdk, so onInit has a listener to receive it.
        this.initSDKNotifiers();
        YPSdk.get().initSdk(this, false);

        YPSdk.get().onCreate(this);
    }


    public void initSDKNotifiers() {
        YPSdk.get().setYPSdkListener(new YPSdkListener() {
            @Override
            public void onInit(YPCode code) {
                if (code == YPCode.CODE_SUCCESS) {
                    JSBridge.onInitSuccess();
                    Log.d("sdk", String.valueOf(YPSdk.get().isInitSuccess));
                } else {
                    JSBridge.onInitFailed(code.toString());
                }
            }

            @Override
            public void onLogin(YPCode code, LoginInfo loginInfo) {
                // A code other than the three cases below does nothing.
                switch (code) {
                    case CODE_SUCCESS:
                        // The result looks like
                        // {"userId":"u1","userName":"u1","token":"t","channelId":appId}.
                        JSONObject jo = new JSONObject();
                        try {
                            jo.put("userId", loginInfo.userId);
                            jo.put("userName", loginInfo.userId);
                            jo.put("token", loginInfo.getToken());
                            jo.put("channelId", appId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSBridge.onLoginSuccess(jo);
                        break;
                    case CODE_FAIL:
                        JSBridge.onLoginFailed(code.toString());
                        // After the failure is reported, a new login starts at once.
                        JSBridge.login();
                        break;
                    case CODE_CANCEL:
                        JSBridge.onLoginCancel();
                        JSBridge.login();
                        break;
                }
            }

            @Override
            public void onLogout(YPCode code) {
                // Any code other than CODE_SUCCESS is reported as a logout failure.
                if (code == YPCode.CODE_SUCCESS)
                    JSBridge.onLogoutSuccess();
                else
                    JSBridge.onLogoutFailed();
            }

            @Override
            public void onCreateOrder(YPCode code, String extendInfo) {
                // Only success shows a toast, and every other code is ignored.
                if (code == YPCode.CODE_SUCCESS) {
                    Log.e("galdenix", "下单成功：" + extendInfo);
                    Toast.makeText(MainActivity.this, "下单成功:" + extendInfo, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPay(YPCode code, String orderId) {
                switch (code) {
                    case CODE_SUCCESS:
                        // orderId fills all three arguments.
                        JSBridge.onPaySuccess(orderId, orderId, orderId);
                        break;
                    case CODE_FAIL:
                        // A failure passes orderId with two empty strings.
                        JSBridge.onPayFailed(orderId, "", "");
                        break;
                    case CODE_CANCEL:
                        JSBridge.onPayCancel(orderId);
                        break;
                }
            }

            @Override
            public void onQuit(YPCode code, String content) {
                // Only success quits, by notifying the script, finishing the activity and exiting
                // the VM. Any other code leaves the app running.
                if (code == YPCode.CODE_SUCCESS) {
                    JSBridge.onExitSuccess();
                    MainActivity.this.finish();
                    System.exit(0);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle override calls super first and then forwards the call to the SDK.
        YPSdk.get().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        YPSdk.get().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        YPSdk.get().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        YPSdk.get().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YPSdk.get().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        YPSdk.get().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed to the SDK after the base activity has handled them.
        YPSdk.get().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        YPSdk.get().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
