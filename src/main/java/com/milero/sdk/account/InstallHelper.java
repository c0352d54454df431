/*
 * Installs an APK from a file path through the system package installer. On Android 8.0 and later,
 * if this app may not request installs, it first sends the user to the unknown-sources settings
 * screen. requestInstall stores the path and the game activity from YPSdk in fields. The settings
 * screen is opened with request code 12546, and when that result comes back through
 * onActivityResult with RESULT_OK, requestInstall runs again with the stored path. installApk
 * builds the ACTION_VIEW intent, using a FileUriUtil URI on 7.0 and later and a plain file URI
 * below that.
 */
package com.milero.sdk.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.milero.sdk.cp.YPSdk;
import com.milero.sdk.helper.LogUtil;
import com.milero.sdk.provider.FileUriUtil;

import java.io.File;

public class InstallHelper {
    /**
     * Set only in requestInstall, and both installApk and the settings listener use it, so
     * requestInstall must run before either result callback reaches this object.
     */
    private Activity activity;
    private static InstallHelper instance;
    /**
     * Holds the path from the latest requestInstall; a later call replaces it, so only the last
     * requested APK is installed once a result returns.
     */
    private String apkPath = "";
    /**
     * Creates the one shared instance lazily under the class lock, so concurrent first calls get
     * the same object.
     */
    public static InstallHelper getInstance() {
        synchronized (InstallHelper.class) {
            if (instance == null) {
                instance = new InstallHelper();
            }
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.debug("INSTALL_PERMISS_CODE");
        // Any other result code leaves the install undone until requestInstall is called again.
        if (resultCode == Activity.RESULT_OK ) {
            switch (requestCode){
                case 12546 :
                    // Goes back through requestInstall rather than installApk, so
                    // canRequestPackageInstalls is checked again and the dialog reappears if the
                    // setting is still off.
                    requestInstall(apkPath);
                    break ;
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Installs only when the first grant result is granted; an empty grant array does nothing.
        if (requestCode == 12545) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                installApk(apkPath);
            }
        }
    }

    /**
     * The parameter shadows the activity field. The positive button runs the given listener and
     * the negative button only dismisses.
     */
    public void showDialog(Context activity, String title, String message, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        //    通过AlertDialog.Builder这个类来实例化我们的一个AlertDialog的对象
        builder.setTitle(title);
        builder.setMessage(message);
        //    设置一个PositiveButton
        builder.setPositiveButton("确定", onClickListener);
        // Back press and outside touches cannot close the dialog, so the user must choose a
        // button.
        builder.setCancelable(false);
        //    设置一个NegativeButton
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
//    显示出该对话框
        builder.create().show();
    }

    private void installApk(String apkPath) {
        LogUtil.debug("apkPath = "+  apkPath);
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the installer read the content URI built for Android 7.0 and later.
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// android 版本号 7.0及以上需要单独处理。
            File file = new File(apkPath);
            Uri uri = FileUriUtil.getUriForFile(activity, file);
            install.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            install.setDataAndType(Uri.fromFile(new File(apkPath)),
                    "application/vnd.android.package-archive");
        }

        activity.startActivity(install);
    }

    public void requestInstall(final String path) {
        // The game activity is the one whose results YPSdk forwards here.
        activity = YPSdk.get().getGameActivity();
        apkPath = path;
        // canRequestPackageInstalls exists only from API 26, so the short-circuit version check
        // must come first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
            showDialog(activity, "安装权限", "需要打开允许来自此来源，请去设置中开启此权限", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                    //注意这个是8.0新API
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    // The outcome arrives in onActivityResult only if the host activity forwards
                    // its results to this instance.
                    activity.startActivityForResult(intent, 12546);
                }
            });
            return;
        } else {
            installApk(path);
        }
    }

}
