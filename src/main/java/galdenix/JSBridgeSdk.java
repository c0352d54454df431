/*
 * Implements IJSBridge so that script-side calls reach the SDK singleton. Each method posts its
 * work to JSBridge.m_Handler instead of running it on the caller's thread. setUserInfo stores role
 * data in the shared roleInfo. pay copies that server and role data into each Payinfo, so a role
 * must be set first for those fields to be filled. exit and exitforce end the process, the second
 * only after the user confirms a dialog.
 */
package galdenix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;
import android.util.Log;

import com.milero.sdk.cp.Payinfo;
import com.milero.sdk.cp.RoleInfo;
import com.milero.sdk.cp.YPSdk;

import demo.IJSBridge;
import demo.JSBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class JSBridgeSdk implements IJSBridge {

    /**
     * setUserInfo writes this and pay reads it. Both run as runnables posted to the same handler,
     * so they see each other's updates in posting order.
     */
    public RoleInfo roleInfo = new RoleInfo();

    @Override
    public void login() {
        JSBridge.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("JSBridge", "login");
                YPSdk.get().login();
            }
        });
    }

    @Override
    public void logout() {
        JSBridge.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("JSBridge", "logout");
                YPSdk.get().logout();
            }
        });
    }

    @Override
    public void pay(final String data) {
        // data is a JSON object string such as
        // {"amount":600,"cpOrderId":"o1","productId":"p1","productName":"Gems","extend":""}. A key
        // that is absent reads as 0 or "" through optInt and optString.
        JSBridge.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("JSBridge", "pay");
                JSONObject jo = null;
                try {
                    jo = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Payinfo info = new Payinfo();
                info.setAmount(jo.optInt("amount"));
                info.setCpOrderId(jo.optString("cpOrderId"));
                info.setProductId(jo.optString("productId"));
                info.setProductName(jo.optString("productName"));
                // The server and role fields come from the last setUserInfo, not from data.
                info.setServerId(roleInfo.serverId);
                info.setServerName(roleInfo.serverName);
                info.setRoleId(roleInfo.roleId);
                info.setRoleName(roleInfo.roleName);
                info.setRoleLevel(roleInfo.roleLevel);
                info.setExtend(jo.optString("extend"));
                YPSdk.get().pay(info);
            }
        });
    }

    @Override
    public void setUserInfo(final String param) {
        JSBridge.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("JSBridge", "set user info");
                JSONObject jo = null;
                try {
                    jo = new JSONObject(param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //设置角色信息
                // A level-up changes only the level. It keeps the role, server and names from the
                // last full update, e.g. {"isLevelUp":true,"roleLevel":12}.
                if (!jo.optBoolean("isLevelUp")) {
                    // A full update overwrites all five fields, so a key left out becomes "" or 0
                    // rather than keeping its old value.
                    roleInfo.setRoleId(jo.optString("roleId"));
                    roleInfo.setRoleLevel(jo.optInt("roleLevel"));
                    roleInfo.setRoleName(jo.optString("roleName"));
                    roleInfo.setServerId(jo.optString("serverId"));
                    roleInfo.setServerName(jo.optString("serverName"));
                    YPSdk.get().setRole(roleInfo);
                } else {
                    //升级
                    roleInfo.setRoleLevel(jo.optInt("roleLevel"));
                    // This passes the level that was stored just above.
                    YPSdk.get().updateRoleLevel(roleInfo.roleLevel);
                }
            }
        });

    }

    @Override
    public void exit() {
        JSBridge.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("JSBridge", "exit");
                // The script side is notified before System.exit(0) ends the process, and no later
                // posted work runs.
                JSBridge.onExitSuccess();
                System.exit(0);
            }
        });
    }

    @Override
    public void exitforce() {
        JSBridge.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("JSBridge", "exitforce");
                // The dialog uses the static MainActivity.mActivity, so MainActivity.onCreate must
                // have run before this.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mActivity);
                builder.setTitle("你的账号在其他设备登录，请重启游戏");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming the dialog finishes the activity and then kills this process.
                        MainActivity.mActivity.finish();
                        Process.killProcess(Process.myPid());

                    }
                });
                builder.create().show();
            }
        });
    }
}
