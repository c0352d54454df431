/*
 * Reports whether the app was built debuggable, by testing FLAG_DEBUGGABLE in its ApplicationInfo.
 * It returns false on any exception.
 */
package utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppUtil {
    //判断是否debug模式
    public static boolean isApkDebugable(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
        }
        return false;
    }
}
