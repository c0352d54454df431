/*
 * Static helpers for the SDK: input checks that show a toast and return false on a bad account,
 * password, phone, ID card, name or code; feature switches read from the app config map held by
 * YPSdk; and app data such as the label, channel and manifest meta-data. The config switches all
 * go through getAppConfig, and most treat a value as on only when its string form is "1".
 * readChannel tries the APK zip comment, then the sdk_tag meta-data, then the app id plus "00000",
 * and getChannelMonth parses two digits out of that result.
 */
package com.milero.sdk.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.milero.sdk.bean.AppConfigInfo;
import com.milero.sdk.cp.YPSdk;
import com.milero.sdk.util.DeviceUtil;

import java.io.IOException;
import java.util.Map;
import java.util.zip.ZipFile;

/**
 * App配置工具类
 *
 */

public class SdkUtils {
    /**
     * Accepts any non-empty password of 6 to 32 characters inclusive, whatever its content; on
     * failure it shows a toast itself, so callers only act on the boolean.
     */
    public static boolean checkPassword(Context context, String password) {
        if (TextUtils.isEmpty(password)) {
            YPSdk.get().showToast("请输入密码");
            return false;
        } else if (password.length() < 6 || password.length() > 32) {
            YPSdk.get().showToast("请输入6~32位密码");
            return false;
        }
        return true;
    }

    /**
     * Replaces the characters at indices 3 through 7 with "x" and keeps the rest, so "13812345678"
     * becomes "138xxxxx678", "abcd" becomes "abcx", and strings of three characters or fewer come
     * back unchanged.
     */
    public static String maskMiddle(String source) {
        StringBuilder dest = new StringBuilder();

        for (int i = 0; i < source.length(); i++) {
            if (i > 2 && i < 8) {
                dest.append("x");
            } else {
                dest.append(source.charAt(i));
            }
        }

        return dest.toString();
    }

    /**
     * Only an empty or null account is rejected; any other text passes.
     */
    public static boolean checkAccount(Context context, String account) {
        if (TextUtils.isEmpty(account)) {
            YPSdk.get().showToast("请输入账号或手机号");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Accepts 17 or 18 characters without checking what they are; both failures show the same
     * toast.
     */
    public static boolean checkIdCard(Context context, String idCard) {
        LogUtil.debug("text length = " + idCard.length());
        if (TextUtils.isEmpty(idCard)) {
            YPSdk.get().showToast("请输入正确的身份证号码");
            return false;
        } else if (idCard.length() < 17 || idCard.length() > 18) {
            YPSdk.get().showToast("请输入正确的身份证号码");
            return false;
        }
        return true;
    }

    /**
     * Name length must be 2 to 5 characters inclusive, counted as Java string length.
     */
    public static boolean checkRealName(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            YPSdk.get().showToast("请输入真实姓名");
            return false;
        } else if (name.length() < 2 || name.length() > 5) {
            YPSdk.get().showToast("输入的姓名格式不对");
            return false;
        }
        return true;
    }

    /**
     * True only when an active network exists, is connected and is of Wi-Fi type; mobile data or
     * no network gives false.
     */
    public static boolean isWifiConnected(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
            return true;
        }
        return false;
    }

    /**
     * Any non-empty code passes.
     */
    public static boolean checkVerifyCode(Context context, String verifyCode) {
        if (TextUtils.isEmpty(verifyCode)) {
            YPSdk.get().showToast("请输入验证码");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks only length 11 and then a leading "1", so "1234567890a" passes while "23812345678"
     * fails with the rule toast.
     */
    public static boolean checkPhone(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            YPSdk.get().showToast("请输入手机号码");
            return false;
        } else if (phone.length() != 11) {
            YPSdk.get().showToast("请输入11位的手机号");
            return false;
        } else if (!phone.startsWith("1")) {
            YPSdk.get().showToast("手机号码不符合规则");
            return false;
        }

        return true;
    }

    public static boolean isRegisterAllowed(Context context) {
        return canRegisterOnDevice(context);
    }

    /**
     * With no config loaded this defaults to true; with a config it is true only when id_auth
     * stringifies to "1", so an Integer 1 or a String "1" both count, and a missing key or null
     * map gives false.
     */
    public static boolean isIdAuthRequired() {
        if (getAppConfig() == null) {
            return true;
        } else {
            Map<String, Object> config = getAppConfig().getConfig();

            if(config != null && config.containsKey("id_auth")){
                return "1".equals(config.get("id_auth")+"");
            }else{
                return false;
            }
        }
    }

    /**
     * Same pattern as isIdAuthRequired for pay_id_auth: no config means true, a missing key means
     * false.
     */
    public static boolean isPayIdAuth() {
        if (getAppConfig() == null) {
            return true;
        } else {
            Map<String, Object> config = getAppConfig().getConfig();

            if(config != null && config.containsKey("pay_id_auth")){
                return "1".equals(config.get("pay_id_auth")+"");
            }else{
                return false;
            }
        }
    }

    /**
     * Unlike the other switches, no config means false, while a config without emulator_register,
     * or a null map, means true. When the key is present and not "1", registration is refused only
     * if DeviceUtil reports an emulator; the value "1" allows every device.
     */
    public static boolean canRegisterOnDevice(Context context) {
        if (getAppConfig() == null) {
            return false;
        } else {
            Map<String, Object> config = getAppConfig().getConfig();

            if(config != null && config.containsKey("emulator_register")){
                if(!"1".equals(config.get("emulator_register")+"")){
                    if(DeviceUtil.isEmulator(context)){
                        return false;
                    }
                }
            }else{
                return true;
            }
        }
        return true;
    }

    /**
     * No config means true; otherwise recommend_game must stringify to "1".
     */
    public static boolean isRecommendGame(){
        if (getAppConfig() == null) {
            return true;
        } else {
            Map<String, Object> config = getAppConfig().getConfig();

            if(config != null && config.containsKey("recommend_game")){
                return "1".equals(config.get("recommend_game")+"");
            }else{
                return false;
            }
        }
    }

    /**
     * Returns the manifest meta-data value turned into a string by concatenation, so an int 5
     * becomes "5"; a failed package lookup, absent meta-data or absent key all give "".
     */
    public static String getMetaData(Context context, String key) {
        ApplicationInfo appInfo = null;

        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }

        if(appInfo != null && appInfo.metaData != null){
            if(appInfo.metaData.get(key) != null){
                return appInfo.metaData.get(key) + "";
            }else{
                return "";
            }
        }else {
            return "";
        }
    }

    /**
     * Resolves the label resource id and loads its string; any exception, including a label given
     * as plain text so the resource id is 0, is printed and gives "".
     */
    public synchronized static String getAppName(Context context) {
        int resId;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            resId = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getChannel(Context context) {
        return readChannel(context);
    }

    /**
     * Three sources in order, each tried only when the previous left the channel empty: the first
     * 10 characters of the installed APK's zip comment, the sdk_tag meta-data with its first three
     * characters dropped, and the app id followed by "00000".
     */
    public static String readChannel(Context context){
        String channel = "";

        ApplicationInfo appInfo = context.getApplicationInfo();
        ZipFile zipfile = null;
        try {
            // An IOException from opening the APK is printed and leaves the channel empty, so the
            // fallbacks below still run.
            zipfile = new ZipFile(appInfo.sourceDir);
            String comment = zipfile.getComment();
            if (comment == null || comment.length() < 10) {
                channel = "";
            } else {
                // Only a comment of at least 10 characters names a channel.
                channel = comment.substring(0, 10);

                LogUtil.info("read = " + channel);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The zip file is closed whether or not reading the comment succeeded.
            if(zipfile != null){
                try {
                    zipfile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if(TextUtils.isEmpty(channel)){
            channel = getMetaData(context, "sdk_tag");

            // Only a non-empty tag is cut: "abc1234567" becomes "1234567", and a tag of exactly
            // three characters becomes empty and falls through to the app id fallback.
            if(!TextUtils.isEmpty(channel)){
                channel = channel.substring(3);

                LogUtil.info("read meta = " + channel);
            }
        }

        if(TextUtils.isEmpty(channel)){
            // For an app id of "12345" this gives "1234500000", ten characters, the same length a
            // zip-comment channel has.
            channel = YPSdk.get().getAppInfo().getAppId() + "00000";
        }

        return channel;
    }

    /**
     * Reads activity_tag as an int; Bundle.getInt returns 0 for a missing key or a non-int value,
     * so only an integer 1 turns this on.
     */
    public static boolean isActivityTagEnabled(Context context){
        ApplicationInfo appInfo = null;

        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if(appInfo != null && appInfo.metaData != null){
            return appInfo.metaData.getInt("activity_tag") == 1;
        }else {
            return false;
        }
    }

    /**
     * Returns the raw stringified value, so a null value stored under the key becomes "null"; no
     * config or a missing key gives "".
     */
    public static String getWxAccountName() {
        if (getAppConfig() == null) {
            return "";
        } else {
            Map<String, Object> config = getAppConfig().getConfig();

            if(config != null && config.containsKey("wx_account_name")){
                return config.get("wx_account_name")+"";
            }else{
                return "";
            }
        }
    }

    /**
     * Same lookup as getWxAccountName, for qq_customer.
     */
    public static String getQqCustomer() {
        if (getAppConfig() == null) {
            return "";
        } else {
            Map<String, Object> config = getAppConfig().getConfig();

            if(config != null && config.containsKey("qq_customer")){
                return config.get("qq_customer")+"";
            }else{
                return "";
            }
        }
    }

    /**
     * Parses the stringified jrtt_report_money_limit, so "100" gives 100 and a non-integer value
     * throws NumberFormatException to the caller; no config or a missing key gives 0.
     */
    public static int getReportMoneyLimit() {
        if (getAppConfig() == null) {
            return 0;
        } else {
            Map<String, Object> config = getAppConfig().getConfig();

            if(config != null && config.containsKey("jrtt_report_money_limit")){
                return Integer.parseInt(config.get("jrtt_report_money_limit")+"");
            }else{
                return 0;
            }
        }
    }

    /**
     * Unlike most switches here, no config means false; otherwise floatview_customer must
     * stringify to "1".
     */
    public static boolean isFloatViewCustomer(){
        if (getAppConfig() == null) {
            return false;
        } else {
            Map<String, Object> config = getAppConfig().getConfig();

            if(config != null && config.containsKey("floatview_customer")){
                return "1".equals(config.get("floatview_customer")+"");
            }else{
                return false;
            }
        }
    }

    public static String getEmptyValue(Context context){
        return "";
    }

    /**
     * Only a 10-character channel is parsed: the characters at indices 5 and 6 become the number,
     * so "ABCDE07XYZ" gives 7 and the "12345" app id fallback gives 0. Other lengths give 0, and
     * non-digits there throw NumberFormatException.
     */
    public static int getChannelMonth(Context context) {
        String channel = SdkUtils.readChannel(context);

        if (channel.length() != 10) {
            return 0;
        }

        return Integer.parseInt(channel.substring(5, 7));
    }

    public static String getAppId(Context context){
        return YPSdk.get().getAppInfo().getAppId();
    }

    public static boolean isQuickRegisterSupported(){
        return true;
    }

    public static boolean isAvailable(){
        return true;
    }

    public static boolean isDisabled(){
        return false;
    }

    /**
     * Reads key_is_firststart with default 1 and, when it is 1, stores 0, so the first call on a
     * fresh install returns 1 and later calls return 0.
     */
    public static int checkFirstStart(){
        int isFirstStart = SpUtil.getInt("key_is_firststart", 1);

        if(isFirstStart == 1){
            SpUtil.putInt("key_is_firststart", 0);
        }

        return isFirstStart;
    }

    /**
     * Single access point for the config; every switch above checks it for null before reading its
     * map.
     */
    public static AppConfigInfo getAppConfig(){
        return YPSdk.get().getAppInfo().getAppConfigInfo();
    }
}
