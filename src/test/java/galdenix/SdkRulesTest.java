/*
 * Checks the SDK's sign-in rules one at a time against the Robolectric application, with a new
 * AppInfo given to the SDK before each test. Input checks go through refused, which asserts both
 * the false result and the one toast it adds. Config switches are read with no AppConfigInfo, then
 * with an empty map, then with the map filled in. The channel is traced from missing meta-data, to
 * the sdk_tag meta-data, to a zip comment written into the file that sourceDir points to. Reply
 * handling, the device serial, attribute sizing and the account store each get their own test.
 */
package galdenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.milero.sdk.bean.AppConfigInfo;
import com.milero.sdk.bean.AppInfo;
import com.milero.sdk.callback.ResponseCallback;
import com.milero.sdk.callback.ResponseHandler;
import com.milero.sdk.cp.YPSdk;
import com.milero.sdk.db.AccountDao;
import com.milero.sdk.db.DatabaseBase;
import com.milero.sdk.dialog.ConfirmDialog;
import com.milero.sdk.download.HeaderMap;
import com.milero.sdk.download.HttpMethod;
import com.milero.sdk.helper.ResUtil;
import com.milero.sdk.helper.SdkUtils;
import com.milero.sdk.http.Response;
import com.milero.sdk.request.ApiSender;
import com.milero.sdk.util.DeviceUtil;
import com.milero.sdk.view.TextViewWithLine;

import eldetia.game.browser.GameRuntime;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The rules the sign-in paths rest on: input checks, config switches, channel, replies, stored accounts. */
public class SdkRulesTest extends GameHarness {

    /**
     * The Robolectric application, passed to every SDK call here; toasts and shadowed system
     * services are all reached through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept so the config test can attach an AppConfigInfo to the same instance given to
     * setAppInfo, which the switches then read.
     */
    private AppInfo appInfo;

    /**
     * Runs before each test and gives the SDK a fresh AppInfo, so config attached in one test is
     * not seen by the next.
     */
    @Before
    public void sdkWithoutGame() {
        YPSdk.get().getHandler();
        appInfo = new AppInfo("game1001", "key1001", false, "1.0.6", "ad1001", "2.0.5");
        YPSdk.get().setAppInfo(appInfo);
    }

    @Test
    public void inputChecksRefuseWithTheirMessage() {
        // Each refused line asserts that the check returned false and that exactly one new toast
        // shows this text.
        refused(SdkUtils.checkAccount(context, ""), "请输入账号或手机号");
        assertTrue(SdkUtils.checkAccount(context, "a"));
        refused(SdkUtils.checkPassword(context, ""), "请输入密码");
        // Password length is bounded on both sides: 5 and 33 characters are refused, while 6 and
        // 32 pass on the next lines.
        refused(SdkUtils.checkPassword(context, "12345"), "请输入6~32位密码");
        refused(SdkUtils.checkPassword(context, repeat('a', 33)), "请输入6~32位密码");
        assertTrue(SdkUtils.checkPassword(context, "123456") && SdkUtils.checkPassword(context, repeat('a', 32)));
        refused(SdkUtils.checkPhone(context, ""), "请输入手机号码");
        // Ten digits fail on length. Eleven digits starting with 2 pass the length test and fail
        // on the number pattern.
        refused(SdkUtils.checkPhone(context, "1381234567"), "请输入11位的手机号");
        refused(SdkUtils.checkPhone(context, "23812345678"), "手机号码不符合规则");
        assertTrue(SdkUtils.checkPhone(context, "13812345678"));
        refused(SdkUtils.checkIdCard(context, ""), "请输入正确的身份证号码");
        // ID numbers of 16 and 19 characters are refused. Both 17 characters and 18 characters
        // ending in X are accepted.
        refused(SdkUtils.checkIdCard(context, repeat('1', 16)), "请输入正确的身份证号码");
        refused(SdkUtils.checkIdCard(context, repeat('1', 19)), "请输入正确的身份证号码");
        assertTrue(SdkUtils.checkIdCard(context, repeat('1', 17)) && SdkUtils.checkIdCard(context, "11010119900307123X"));
        refused(SdkUtils.checkRealName(context, ""), "请输入真实姓名");
        // A one-character name and a six-character name are refused. Names of two and five
        // characters pass.
        refused(SdkUtils.checkRealName(context, "张"), "输入的姓名格式不对");
        refused(SdkUtils.checkRealName(context, "欧阳张三李四"), "输入的姓名格式不对");
        assertTrue(SdkUtils.checkRealName(context, "张三") && SdkUtils.checkRealName(context, "欧阳张三李"));
        refused(SdkUtils.checkVerifyCode(context, ""), "请输入验证码");
        assertTrue(SdkUtils.checkVerifyCode(context, "123456"));

        // The first three characters are kept and the rest become x, except that an 11-digit
        // number keeps its last three: "abcde" gives "abcxx", and three characters are left as
        // they are.
        assertEquals("138xxxxx678", SdkUtils.maskMiddle("13812345678"));
        assertEquals("abcxx", SdkUtils.maskMiddle("abcde"));
        assertEquals("abc", SdkUtils.maskMiddle("abc"));
    }

    @Test
    public void configSwitchesDefaultUntilTheConfigArrives() {
        // With no AppConfigInfo attached, all three switches read as on and registration on this
        // device is refused.
        assertTrue(SdkUtils.isIdAuthRequired() && SdkUtils.isPayIdAuth() && SdkUtils.isRecommendGame());
        assertFalse(SdkUtils.canRegisterOnDevice(context));

        Map<String, Object> config = new HashMap<>();
        AppConfigInfo info = new AppConfigInfo();
        info.setConfig(config);
        appInfo.setAppConfigInfo(info);
        // An empty map turns all three switches off and allows registration, so a key that is
        // missing from a present config counts as off.
        assertFalse(SdkUtils.isIdAuthRequired() || SdkUtils.isPayIdAuth() || SdkUtils.isRecommendGame());
        assertTrue(SdkUtils.canRegisterOnDevice(context));

        // An Integer 1 and a String "1" are both read as on.
        config.put("id_auth", 1);
        config.put("pay_id_auth", "1");
        config.put("recommend_game", "0");
        config.put("emulator_register", "0");
        assertTrue(SdkUtils.isIdAuthRequired() && SdkUtils.isPayIdAuth());
        assertFalse(SdkUtils.isRecommendGame());
        // With emulator_register at 0, adding a light sensor to the shadow SensorManager is what
        // lets registration pass.
        shadowOf(context.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        assertTrue("a device with a light sensor may register", SdkUtils.canRegisterOnDevice(context));
    }

    @Test
    public void channelComesFromTheApkCommentElseSdkTagElseAppId() throws Exception {
        // The file is not created until writeApk runs. sourceDir points at it first so that
        // getChannel reads the comment from this path once it exists.
        File apk = new File(context.getCacheDir(), "base.apk");
        context.getApplicationInfo().sourceDir = apk.getPath();
        // The mutable package info is edited in place, so the SDK sees each meta-data change the
        // next time it reads.
        ApplicationInfo app = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
        Bundle metaData = app.metaData;
        // An app that declares no meta-data reads every key as empty.
        app.metaData = null;
        // With no comment and no sdk_tag, the channel is the app id followed by five zeros:
        // "game1001" becomes "game100100000".
        assertEquals("game100100000", SdkUtils.getChannel(context));
        assertFalse(SdkUtils.isActivityTagEnabled(context));
        app.metaData = metaData;
        assertEquals("game100100000", SdkUtils.getChannel(context));
        // A channel built from the app id gives month 0.
        assertEquals(0, SdkUtils.getChannelMonth(context));

        // The yp_ prefix is dropped, giving "1234505abc". The month is read from the two
        // characters after the first five, so "05" becomes 5.
        metaData.putString("sdk_tag", "yp_1234505abc");
        assertEquals("1234505abc", SdkUtils.getChannel(context));
        assertEquals(5, SdkUtils.getChannelMonth(context));

        // A three-character comment is ignored and the sdk_tag still decides.
        writeApk(apk, "ABC");
        assertEquals("a comment too short names no channel", "1234505abc", SdkUtils.getChannel(context));
        // The channel is the comment without its "-rest" tail, and "07" at the same position gives
        // month 7.
        writeApk(apk, "ABCDE07XYZ-rest");
        assertEquals("ABCDE07XYZ", SdkUtils.getChannel(context));
        assertEquals(7, SdkUtils.getChannelMonth(context));
    }

    /**
     * Overwrites the file with a zip that has one empty entry and the given archive comment.
     */
    private static void writeApk(File apk, String comment) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.setComment(comment);
        }
    }

    @Test
    public void initFailsWithoutTheAppIdInTheManifest() {
        // Removing s_appid from the live meta-data before the activity starts makes init fail, and
        // onInitFailed is the first script the game receives.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.remove("s_appid");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(GameRuntime.scripts.toString(), GameRuntime.scripts.get(0).startsWith("onInitFailed("));
    }

    @Test
    public void serialFallsBackToTheSimWhenTheSystemHidesIt() {
        // Once READ_PHONE_STATE is granted, the value set as the SIM serial is what
        // getSerialNumber returns.
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimSerialNumber("8986001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("8986001", DeviceUtil.getSerialNumber(context));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void lineTextTakesItsDimensionsInPixelsAsGiven() {
        // At xhdpi one dp is two pixels. The test expects the 10dp text size as 20 pixels and the
        // 2dp line height as 4 pixels, with the attributes looked up by name through ResUtil.
        TextViewWithLine text = new TextViewWithLine(context, Robolectric.buildAttributeSet()
                .addAttribute(ResUtil.getAttrId(context, "textSize"), "10dp")
                .addAttribute(ResUtil.getAttrId(context, "lineSize"), "2dp").build());
        assertEquals(20f, text.textView.getTextSize(), 0.01f);
        assertEquals(4, text.line.getLayoutParams().height);
    }

    @Test
    public void responseHandlerPassesAJsonOkAndFailsEveryOtherReply() {
        // A real activity is built because the handler shows a dialog on it for code 1005.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> heard = new ArrayList<>();
        ResponseHandler<String> handler = new ResponseHandler<>(activity, new ResponseCallback<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                heard.add("ok " + response.getHeaders().getResponseCode());
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                heard.add("failed " + response.getHeaders().getResponseCode());
            }
        }, false, false);
        // Only a 200 with a JSON body reaches onSucceed. A 200 that is not JSON, each error
        // status, and a 404 to a HEAD request all go to onFailed with their status code.
        handler.onSucceed(0, reply(HttpMethod.GET, 200, "{\"ret\":0}"));
        handler.onSucceed(0, reply(HttpMethod.GET, 200, "not json"));
        for (int status : new int[]{405, 500, 501, 404}) {
            handler.onSucceed(0, reply(HttpMethod.GET, status, null));
        }
        handler.onSucceed(0, reply(HttpMethod.HEAD, 404, null));
        assertEquals(Arrays.asList("ok 200", "failed 200", "failed 405", "failed 500", "failed 501", "failed 404", "failed 404"), heard);

        // Code 1005 reaches neither callback, so the count stays at seven. Instead a ConfirmDialog
        // shows the server's message, and its left button closes the dialog.
        handler.onSucceed(0, reply(HttpMethod.GET, 200, "{\"code\":1005,\"message\":\"请重新登录\"}"));
        assertEquals(7, heard.size());
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("请重新登录", dialog.contentView.getText().toString());
        dialog.leftButton.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void storedAccountsComeNewestFirstWithTheirPasswordEncrypted() {
        AccountDao dao = new AccountDao(context);
        // Saving alice a second time replaces her entry, so two names remain, with the newest save
        // first.
        dao.saveAccount("1", "alice", "secret1", "100", "alice", 0, 100);
        dao.saveAccount("2", "bob", "", "200", "bob", 0, 200);
        dao.saveAccount("1", "alice", "secret2", "300", "alice", 0, 300);
        assertEquals(Arrays.asList("alice", "bob"), dao.getRecentAccountNames());
        assertEquals("300", dao.getRecentAccounts().get(0).get("lasttime"));
        assertEquals("secret2", dao.getPassword("alice"));
        assertEquals("", dao.getPassword("bob"));
        assertEquals("", dao.getPassword(""));
        // The pss column is read straight from the shared database to show that the stored value
        // neither equals nor contains the plain password.
        try (Cursor c = DatabaseBase.database.rawQuery("select pss from tab_account where strName = ?", new String[]{"alice"})) {
            assertTrue(c.moveToFirst());
            assertNotEquals("secret2", c.getString(0));
            assertFalse(c.getString(0).contains("secret2"));
        }
        dao.clearPassword("alice", "nobody");
        assertEquals("", dao.getPassword("alice"));
        // Adding 28 more accounts makes 30, yet only 20 names come back, newest first.
        for (int i = 3; i <= 30; i++) {
            dao.saveAccount("" + i, "user" + i, "pw", "", "", 0, 1000 + i);
        }
        assertEquals(20, dao.getRecentAccountNames().size());
        assertEquals("user30", dao.getRecentAccountNames().get(0));
    }

    /**
     * Idles the main looper so that a queued toast is shown before the count is compared.
     */
    private static void refused(boolean passed, String toast) {
        int before = ShadowToast.shownToastCount();
        assertFalse(toast, passed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, ShadowToast.shownToastCount());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static String repeat(char c, int n) {
        char[] chars = new char[n];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    /**
     * Wraps a HeaderMap and body in a Response for a request to a local address. Only the method,
     * status and body change between calls.
     */
    private static Response<String> reply(HttpMethod method, int status, String body) {
        HeaderMap headers = new HeaderMap();
        headers.setResponseCode(status);
        return new Response<>(new ApiSender.StringApiRequest("http://127.0.0.1/x", new HashMap<String, Object>(), method, null),
                headers, body, null);
    }
}
