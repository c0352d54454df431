/*
 * Exercises the floating ball menu against the local SDK server: the test signs in, opens the menu
 * with a tap on the ball, picks grid entries by key, and fills the phone dialogs with codes read
 * back from the server. Each helper turns a user action into a touch or click, then idles the main
 * looper so popups and dialogs exist before the next lookup. Menu contents are compared as ordered
 * key lists from the menu adapter, so order matters. Two tests call placement code directly: drag
 * snapping on MyFloatView, and PositionHelper.computeYOffset with built Insets.
 */
package galdenix;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.milero.sdk.account.SessionManager;
import com.milero.sdk.bean.UserInfo;
import com.milero.sdk.config.DialogStyle;
import com.milero.sdk.cp.YPSdk;
import com.milero.sdk.dialog.ConfirmDialog;
import com.milero.sdk.floatview.FloatWebViewActivity;
import com.milero.sdk.floatview.MyFloatView;
import com.milero.sdk.floatwindow.FloatMenu;
import com.milero.sdk.helper.ResUtil;
import com.milero.sdk.helper.ScreenUtil;
import com.milero.sdk.popup.PositionHelper;
import com.milero.sdk.popup.PositionHelper.Insets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class FloatMenuTest extends PlayerHarness {

    /**
     * The key strings must equal entries of the adapter's itemKeys; PHONE is also the number that
     * submitWithCode always uses to fetch codes.
     */
    private static final String PHONE = "13800138000", ACTIVITY = "ppa_floatview_icon_activity",
            PWD = "ppa_floatview_icon_pwd", BIND = "ppa_floatview_icon_bind", UNBIND = "ppa_floatview_icon_unbind",
            REALNAME = "ppa_floatview_icon_realname", CUSTOMER = "ppa_floatview_icon_customer", GZH = "ppa_floatview_icon_gzh";

    @Test
    public void ballMenuBindsThePhoneChangesThePasswordAndUnbinds() {
        String name = signIn();
        MyFloatView ball = YPSdk.get().mMyFloatView;
        assertTrue(ball.isAttachedToWindow());
        assertEquals(View.VISIBLE, ball.view.getVisibility());

        openMenu();
        pick(PWD);
        // No phone yet: the password entry offers to bind one first.
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).rightButton.performClick();
        PopupWindow bind = latestPopup();
        // Binding passes the phone and the bind_phone code type; the password is null, so the
        // password field is left alone.
        submitWithCode(bind, PHONE, "bind_phone", null);
        waitFor(() -> !bind.isShowing());
        // The server's account record and the local session's UserInfo are checked separately, so
        // both must show the new phone.
        assertEquals(PHONE, server.account(name).phone);
        assertEquals(PHONE, user().getUser_phone());

        openMenu();
        pick(PWD);
        PopupWindow pwd = latestPopup();
        // The dialog masks the bound number by keeping the first three and last three digits and
        // replacing the middle five with x, so 13800138000 shows as 138xxxxx000.
        assertEquals("138xxxxx000", ((TextView) view(pwd.getContentView(), "phone")).getText().toString());
        // phone is null because this dialog already shows the bound number; submitWithCode still
        // reads the reset_passwd code sent to PHONE.
        submitWithCode(pwd, null, "reset_passwd", "newpass1");
        waitFor(() -> !pwd.isShowing());
        assertEquals("newpass1", server.account(name).password);

        openMenu();
        pick(UNBIND);
        PopupWindow unbind = latestPopup();
        submitWithCode(unbind, PHONE, "unbind_phone", null);
        waitFor(() -> !unbind.isShowing());
        // Unbinding leaves the server's phone as an empty string, not null, and the session flag
        // drops to 0.
        assertEquals("", server.account(name).phone);
        assertEquals(0, user().getIs_bindphone());
    }

    @Test
    public void menuItemsFollowPhoneRealNameAndTheRedTheme() throws Exception {
        signIn();
        openMenu();
        // With no phone bound and no real-name check done, the menu lists password, bind and
        // real-name in that order.
        assertEquals(asList(PWD, BIND, REALNAME), keys());
        View menu = latestPopup().getContentView();
        assertEquals(View.VISIBLE, view(menu, "auth").getVisibility());
        // Before the theme changes, the title strip's background must come from the plain title
        // drawable.
        assertEquals(drawable("ppa_dialog_bg_title"), shadowOf(view(menu, "strategy_layout").getBackground()).getCreatedFromResId());
        // The session's UserInfo is changed directly, and the next openMenu builds its list from
        // these values.
        user().setIs_bindphone(1);
        user().setIs_idauth(1);
        openMenu();
        assertEquals(asList(PWD, UNBIND), keys());
        assertEquals(View.INVISIBLE, view(latestPopup().getContentView(), "auth").getVisibility());
        // is_idauth 1 hid the real-name entry but 2 brings it back, so the entry depends on the
        // exact value, not just on a non-zero value.
        user().setIs_idauth(2);
        openMenu();
        assertEquals(asList(PWD, UNBIND, REALNAME), keys());

        // Meta-data activity_tag 1 turns on the red theme, which adds the red-packet page first.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putInt("activity_tag", 1);
        // The theme is applied again after the meta-data change, so the next menu is built with
        // the red theme.
        DialogStyle.applyTheme(game);
        openMenu();
        assertEquals(asList(ACTIVITY, PWD, UNBIND, REALNAME), keys());
        assertEquals(drawable("ppa_dialog_bg_title_red"),
                shadowOf(view(latestPopup().getContentView(), "strategy_layout").getBackground()).getCreatedFromResId());
        pick(ACTIVITY);
        // Before a server is entered, picking the red-packet entry only shows a toast and opens no
        // page.
        assertEquals("未登录服务器不能打开红包页面", ShadowToast.getTextOfLatestToast());
        enterServer(ROLE);
        openMenu();
        pick(ACTIVITY);
        Intent page = nextStarted();
        String url = page.getStringExtra("url");
        // The URL must start with the server's /activity/index.html? and carry role_id=r1 from the
        // role entered above; the URL is the failure message, so a mismatch shows it.
        assertTrue(url, url.startsWith(server.url() + "/activity/index.html?") && url.contains("role_id=r1"));
        FloatWebViewActivity web = Robolectric.buildActivity(FloatWebViewActivity.class, page).setup().get();
        assertEquals("活动奖励", web.titleView.getText().toString());
        boolean[] confirmed = {false};
        // The JsResult is built with a listener that sets confirmed[0], so the flag shows whether
        // the chrome client confirmed the alert.
        shadowOf(web.webView).getWebChromeClient().onJsAlert(web.webView, url, "领取成功", new JsResult(r -> confirmed[0] = true));
        assertTrue("the page's alert is answered", confirmed[0]);
        // The page has moved on to a second one; back returns to the first.
        shadowOf(web.webView).pushEntryToHistory(url);
        shadowOf(web.webView).pushEntryToHistory(server.url() + "/activity/rules.html");
        web.onBackPressed();
        assertFalse(web.isFinishing());
        // One goBack call and no finish show that back was spent on the web history.
        assertEquals(1, shadowOf(web.webView).getGoBackInvocations());
    }

    @Test
    public void serviceMenuOpensCustomerServiceAndCopiesTheOfficialAccount() {
        // The config values are put on the server before signIn, so the config fetched at launch
        // already holds them.
        server.config.put("floatview_customer", "1");
        server.config.put("qq_customer", "12345");
        server.config.put("wx_account_name", "GameNews");
        signIn();
        openMenu();
        // check_view switches the grid from the account entries to the service entries.
        view(latestPopup().getContentView(), "check_view").performClick();
        assertEquals(asList(CUSTOMER, GZH), keys());
        pick(CUSTOMER);
        // The chat URI uses the qq_customer value 12345 as its uin parameter.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345", nextStarted().getDataString());

        openMenu();
        view(latestPopup().getContentView(), "check_view").performClick();
        pick(GZH);
        View wx = latestPopup().getContentView();
        assertEquals("GameNews", ((TextView) view(wx, "text2")).getText().toString());
        // Copying puts the account name on the clipboard and opens a confirm dialog.
        view(wx, "btn_copy").performClick();
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GameNews", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制提醒", ((ConfirmDialog) ShadowDialog.getLatestDialog()).titleView.getText().toString());
    }

    @Test
    public void draggedBallGoesToTheNearerSide() {
        launch();
        MyFloatView ball = new MyFloatView(game, 0, 200, null);
        ball.attach();
        // A drag moves the ball by the finger's delta. Down at (10,210) then a move to
        // (10+half,260) shifts x by half and y by 50, so y goes from 200 to 250.
        int w = ScreenUtil.getScreenWidth(game), half = w / 2;
        touch(ball, MotionEvent.ACTION_DOWN, 10, 210);
        touch(ball, MotionEvent.ACTION_MOVE, 10 + half, 260);
        assertEquals(half, ball.params.x);
        touch(ball, MotionEvent.ACTION_UP, 10 + half, 260);
        // Released with its left edge at the middle, the ball lies mostly in the right half and
        // snaps to the right edge, w minus its width.
        assertEquals(w - ball.params.width, ball.params.x);
        assertEquals(250, ball.params.y);

        touch(ball, MotionEvent.ACTION_DOWN, w - 10, 260);
        touch(ball, MotionEvent.ACTION_UP, w - 10 - half - 10, 230);
        assertEquals(w - ball.params.width, ball.params.x); // no move between: a tap, not a drag
        touch(ball, MotionEvent.ACTION_DOWN, w - 10, 260);
        // From the right edge, the drag shifts x by -(half+10), past the middle, so release snaps
        // to 0; y moves by -30, from 250 to 220.
        touch(ball, MotionEvent.ACTION_MOVE, w - 10 - half - 10, 230);
        touch(ball, MotionEvent.ACTION_UP, w - 10 - half - 10, 230);
        assertEquals(0, ball.params.x);
        assertEquals(220, ball.params.y);
    }

    @Test
    public void yOffsetKeepsTheBallOffTheCutoutOnItsSide() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // right is w - 48, so a ball 48 wide at that x sits flush with the right edge.
        int w = ScreenUtil.getScreenWidth(a), h = ScreenUtil.getScreenHeight(a), mid = h / 2, right = w - 48;
        Rect top = new Rect(0, 0, 80, 100), bottom = new Rect(0, h - 100, 80, h), middle = new Rect(0, mid - 40, 80, mid + 20);
        assertEquals(50, y(a, 0, 50, null));
        assertEquals(50, y(a, 0, 50, insets(0, 80, top)));          // no cutout on the ball's side
        assertEquals(50, y(a, right, 50, insets(80, 0, top)));
        // The top cutout ends at 100, and a ball at 50 would overlap it, so the ball moves to 100,
        // just below it; at 150 it is already clear.
        assertEquals(100, y(a, 0, 50, insets(80, 0, top)));         // top cutout: below it
        assertEquals(150, y(a, 0, 150, insets(80, 0, top)));
        // The bottom cutout starts at h - 100, and a ball at h - 80 overlaps it, so the ball moves
        // up to h - 100 - 48 = h - 148.
        assertEquals(h - 148, y(a, 0, h - 80, insets(80, 0, bottom))); // bottom cutout: above it
        assertEquals(100, y(a, 0, 100, insets(80, 0, bottom)));
        // The middle cutout spans mid-40 to mid+20. A ball at mid-50 goes above it to mid-40-48 =
        // mid-88, and a ball at mid+10 goes below it to mid+20.
        assertEquals(mid - 88, y(a, 0, mid - 50, insets(80, 0, middle))); // upper half: above
        assertEquals(mid + 20, y(a, 0, mid + 10, insets(80, 0, middle))); // lower half: below
        // Above the cutout would be 30 - 48 = -18, off screen, so the ball goes below it to 90.
        assertEquals(90, y(a, 0, 10, insets(80, 0, new Rect(0, 30, 80, 90)))); // no room above
        assertEquals(mid + 100, y(a, 0, mid + 100, insets(80, 0, middle)));
        // With both top and bottom rects, only the bottom one is used, so a ball at 50 is not
        // moved.
        assertEquals(50, y(a, 0, 50, insets(80, 0, top, bottom)));   // the last rect on that side counts
        Rect rightCut = new Rect(w - 80, 0, w, 100);
        assertEquals(50, y(a, 0, 50, insets(80, 80, rightCut)));
        // A cutout only on the right side moves a ball on the right (to 100) and leaves a ball at
        // x 0 untouched.
        assertEquals(100, y(a, right, 50, insets(80, 80, rightCut)));
    }

    private static int y(Activity a, int x, int y, Insets insets) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.x = x;
        params.y = y;
        return PositionHelper.computeYOffset(a, params, insets);
    }

    private static Insets insets(int left, int right, Rect... rects) {
        // Tests pass 80 as the inset on a side that has a cutout and 0 on a side without one; 48
        // goes to the constructor unchanged.
        return new Insets(asList(rects), 48, left, right);
    }

    private static void touch(MyFloatView ball, int action, float x, float y) {
        // The event has down and event time 0 and meta state 0; idling afterwards lets any layout
        // update or popup posted by the ball run.
        ball.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openMenu() {
        MyFloatView ball = YPSdk.get().mMyFloatView;
        // A down and an up at the same point with no move between them count as a tap, and the tap
        // opens the menu.
        touch(ball, MotionEvent.ACTION_DOWN, 5, 5);
        touch(ball, MotionEvent.ACTION_UP, 5, 5);
    }

    private static List<String> keys() {
        // The adapter is static; the harness sets it to null before each test, so no list carries
        // over between tests.
        return asList(FloatMenu.getAdapter().itemKeys);
    }

    private static void pick(String key) {
        GridView grid = view(latestPopup().getContentView(), "activity_grid");
        // The position is taken from the same key list the adapter exposes, so the grid index
        // lines up; the assertion message shows the keys that are present.
        int position = keys().indexOf(key);
        assertTrue(key + " not in " + keys(), position >= 0);
        // performItemClick gets no view, and the position is also used as the item id.
        grid.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills a phone dialog: phone, a code asked for and read from the stand-in's "SMS", submit. */
    private void submitWithCode(PopupWindow dialog, String phone, String type, String password) {
        View root = dialog.getContentView();
        if (phone != null) {
            ((EditText) view(root, "et_phone")).setText(phone);
        }
        Button codeButton = view(root, "codebutton");
        codeButton.performClick();
        // The code is read from the server only after the code button has turned disabled.
        waitFor(() -> !codeButton.isEnabled());
        ((EditText) view(root, "et_verifyvode")).setText(server.code(PHONE, type));
        if (password != null) {
            ((EditText) view(root, "et_password")).setText(password);
        }
        view(root, "btn_enter").performClick();
    }

    private Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every started intent and returns the first that has no package set; if none is
        // left, the test fails.
        for (Intent i; (i = shadowOf(game).getNextStartedActivity()) != null; ) {
            if (i.getPackage() == null) { // not a permission request
                return i;
            }
        }
        throw new AssertionError("no page opened");
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static UserInfo user() {
        return SessionManager.getInstance().getUserInfo();
    }

    private int drawable(String name) {
        return ResUtil.getDrawable(game, name);
    }
}
