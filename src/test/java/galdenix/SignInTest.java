/*
 * Drives whole sign-in flows. JSBridge calls play the game's script against the game activity that
 * GameHarness launches, and the harness server records every API call and holds the accounts that
 * tests read back. Results are checked from three sides: the scripts that reach
 * GameRuntime.scripts, what Robolectric's shadows record (activities, services, dialogs, popups),
 * and the server's call log. register signs in by quick registration and then clears the scripts,
 * so later waits match only new ones. Token refresh belongs to RefreshTokenService, whose
 * five-minute timer is run by idling the main looper for 301 seconds.
 */
package galdenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.milero.sdk.account.SessionManager;
import com.milero.sdk.cp.YPCode;
import com.milero.sdk.cp.YPSdk;
import com.milero.sdk.cp.listener.YPSdkListener;
import com.milero.sdk.dialog.ConfirmDialog;
import com.milero.sdk.floatview.MyFloatView;
import com.milero.sdk.helper.SdkUtils;
import com.milero.sdk.helper.SpUtil;
import com.milero.sdk.services.RefreshTokenService;
import com.milero.sdk.ui.ViewName;
import com.milero.sdk.user.UserActivity;

import demo.JSBridge;
import eldetia.game.browser.GameRuntime;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SignInTest extends GameHarness {

    /**
     * The role JSON the game passes to setUserInfo, with the field names the SDK reads.
     */
    private static final String ROLE = "{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":3,\"serverId\":\"s1\",\"serverName\":\"S1\"}";

    @Test
    public void startTellsTheGameThatTheSdkIsReady() {
        // Set on the server before launch, so the value arrives with the init config and SdkUtils
        // can read it back.
        server.config.put("qq_customer", "800123");
        launch();
        assertEquals("onInitSuccess()", GameRuntime.scripts.get(0));
        assertEquals("game1001", YPSdk.get().getAppInfo().getAppId());
        assertEquals("800123", SdkUtils.getQqCustomer());
    }

    @Test
    public void quickRegisterSignsTheNewAccountIn() {
        launch();
        // With no stored account, the sign-in screen opens on quick registration.
        UserActivity screen = login();
        assertEquals(ViewName.RegisterQuickView, screen.currentView);
        String shown = ((TextView) view(screen, "et_account")).getText().toString();
        String shownPassword = ((TextView) view(screen, "et_password")).getText().toString();
        CheckBox agreement = (CheckBox) view(screen, "cb_select");
        // The box is unchecked first to show that refreshing the account checks it again.
        agreement.setChecked(false);
        click(view(screen, "tv_refresh_account"));
        String name = ((TextView) view(screen, "et_account")).getText().toString();
        String password = ((TextView) view(screen, "et_password")).getText().toString();
        // The refresh makes a new six-letter lowercase name and an eight-character
        // lowercase-or-digit password, both different from what was shown first.
        assertTrue(name, name.matches("[a-z]{6}") && !name.equals(shown));
        assertTrue(password, password.matches("[a-z0-9]{8}") && !password.equals(shownPassword));
        assertTrue(agreement.isChecked());
        click(view(screen, "btn_enter"));
        String script = waitForScript("onLoginSuccess(");
        // The userId the server gave that name appears in the login script, showing the account
        // exists on the server.
        assertTrue(script, script.contains(server.account(name).userId));
        assertTrue(screen.isFinishing());
        assertEquals(name, SessionManager.getInstance().getAccountList().get(0));
        assertEquals(server.account(name).password, SessionManager.getInstance().getPassword(name));
        // After sign-in the float ball is attached to a window and visible.
        MyFloatView ball = YPSdk.get().mMyFloatView;
        assertTrue(ball.view.isAttachedToWindow());
        assertEquals(View.VISIBLE, ball.view.getVisibility());
    }

    @Test
    public void secondLoginSignsTheStoredAccountInWithAWelcome() {
        String name = register();
        // Clearing the call log and the queue of started activities lets the checks below see only
        // this second login.
        server.calls.clear();
        shadowOf(game).clearNextStartedActivities();
        JSBridge.login();
        String script = waitForScript("onLoginSuccess(");
        assertTrue(script, script.contains(server.account(name).userId));
        assertNull("no sign-in screen", shadowOf(game).getNextStartedActivity());
        // The stored password is sent with the stored name without the player typing either.
        Map<String, String> call = lastCall("/user/login.php");
        assertEquals(name, call.get("name"));
        assertEquals(server.account(name).password, call.get("password"));
        PopupWindow welcome = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(welcome.isShowing());
        assertEquals(name, ((TextView) view(welcome.getContentView(), "name")).getText().toString());
        // The welcome popup hides itself within five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(welcome.isShowing());
    }

    @Test
    public void signOutReportsTheVerifiedUserAndTellsTheGame() {
        String name = register();
        // Built from the intent the registration started, so that its destroy can be driven by
        // hand later in the test.
        ServiceController<RefreshTokenService> refresh =
                Robolectric.buildService(RefreshTokenService.class, refreshStarted()).create().startCommand(0, 1);
        // Marking the account verified makes the role report go out with bt 1. Sign-out then
        // reports bt 0 for the same user_id.
        server.account(name).idAuth = 1;
        JSBridge.login();
        waitForScript("onLoginSuccess(");
        setRole();
        // The reports arrive asynchronously, so the test polls for them instead of reading them
        // once.
        waitFor(() -> idAuthReport("1") != null);
        JSBridge.logout();
        waitForScript("onLogoutSuccess(");
        waitFor(() -> idAuthReport("0") != null);
        assertEquals(server.account(name).userId, idAuthReport("0").get("user_id"));
        assertNull(SessionManager.getInstance().getUserInfo());
        assertEquals(View.GONE, YPSdk.get().mMyFloatView.view.getVisibility());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // The refresh stops with the sign-out, so five minutes on the next login asks for the account.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(RefreshTokenService.class.getName(), stopped.getComponent().getClassName());
        // Destroying the service and running the clock past five minutes shows that no refresh
        // fires after sign-out. Because the account is stored, the next login opens on LoginView.
        refresh.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        // Cleared so that refreshStarted below sees only the service started by the new login.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        UserActivity screen = login();
        assertEquals(ViewName.LoginView, screen.currentView);
        click(view(screen, "btn_enter"));
        waitForScript("onLoginSuccess(");
        refreshStarted();
    }

    @Test
    public void loginViewSignsInAgainAfterSignOut() {
        String name = register();
        String password = server.account(name).password;
        JSBridge.logout();
        waitForScript("onLogoutSuccess(");
        UserActivity screen = login();
        assertEquals(ViewName.LoginView, screen.currentView);
        EditText account = view(screen, "et_account");
        EditText pass = view(screen, "et_password");
        // The account field is plain text. The password field must be exactly a text password with
        // no other flags.
        assertEquals(InputType.TYPE_CLASS_TEXT, account.getInputType() & InputType.TYPE_MASK_CLASS);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pass.getInputType());
        assertEquals(name, account.getText().toString());
        assertEquals(password, pass.getText().toString());

        // A wrong password leaves the screen open and shows the server's error as a toast.
        pass.setText("wrongpass");
        click(view(screen, "btn_enter"));
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        // The pulldown lists the one stored account. Picking it puts the stored password back in
        // place of the wrong one.
        click(view(screen, "iv_pulldown_icon"));
        ListView list = view(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "lv_account_list");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(name, list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        assertEquals(password, pass.getText().toString());

        click(view(screen, "btn_enter"));
        String script = waitForScript("onLoginSuccess(");
        assertTrue(script, script.contains(server.account(name).userId));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void expiredSessionAsksToSignInAgainAndSignsOut() {
        register();
        setRole();
        // Every later request now fails with this message. Pay meets it before any pay screen
        // starts, so a ConfirmDialog shows the message, and its right button signs the player out.
        server.expireSessions("登录已过期，请重新登录");
        shadowOf(game).clearNextStartedActivities();
        JSBridge.pay("{\"amount\":6,\"cpOrderId\":\"cp1\",\"productId\":\"p1\",\"productName\":\"Gems\"}");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("登录已过期，请重新登录", dialog.contentView.getText().toString());
        assertNull("no pay screen", shadowOf(game).getNextStartedActivity());
        dialog.rightButton.performClick();
        waitForScript("onLogoutSuccess(");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tokenRefreshRenewsTheTokenUntilTheServerEndsTheSession() {
        register();
        Intent started = refreshStarted();
        // The token is stored under key_token and equals the session id of the signed-in user.
        final String token = SpUtil.getString("key_token", "");
        assertEquals(SessionManager.getInstance().getUserInfo().getSession_id(), token);
        // The system restarts the sticky service with no intent, as after its process was killed.
        Robolectric.buildService(RefreshTokenService.class, started).create().get().onStartCommand(null, 0, 1);

        // Running 301 seconds lets the refresh timer fire once. The wait then lasts until the
        // reply has changed the stored token.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        waitFor(() -> !token.equals(SpUtil.getString("key_token", "")));
        // A refresh that succeeds shows no dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);

        // Once sessions expire, the next timed refresh shows a ConfirmDialog with the server's
        // message, and its right button signs out.
        server.expireSessions("账号已在其他设备登录");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("提示", dialog.titleView.getText().toString());
        assertEquals("账号已在其他设备登录", dialog.contentView.getText().toString());
        dialog.rightButton.performClick();
        waitForScript("onLogoutSuccess(");
    }

    /**
     * The game's own onQuit sends onExitSuccess and then calls System.exit, and exit() does the same,
     * so neither can run here: the quit dialog is checked up to the SDK's onQuit.
     */
    @Test
    public void quitDialogReleasesTheSdkAndForcedExitEndsTheProcess() {
        // The first quit is refused with the left button, so the dialog closes and the ball stays
        // attached.
        register();
        MyFloatView ball = YPSdk.get().mMyFloatView;
        YPSdk.get().quit(game);
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否确认退出游戏？", dialog.contentView.getText().toString());
        assertEquals("再玩一会", dialog.leftButton.getText().toString());
        dialog.leftButton.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(ball.view.isAttachedToWindow());

        // A proxy listener replaces the game's own listener and records only the onQuit arguments.
        final List<Object> quit = new ArrayList<>();
        YPSdk.get().setYPSdkListener((YPSdkListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{YPSdkListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onQuit")) {
                        quit.addAll(Arrays.asList(args));
                    }
                    return null;
                }));
        YPSdk.get().quit(game);
        dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("结束游戏", dialog.rightButton.getText().toString());
        // Ending the game detaches the ball, clears mMyFloatView and passes CODE_SUCCESS with its
        // message to onQuit.
        dialog.rightButton.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.<Object>asList(YPCode.CODE_SUCCESS, "退出游戏成功"), quit);
        assertFalse(ball.view.isAttachedToWindow());
        assertNull(YPSdk.get().mMyFloatView);

        // exitforce shows its alert only after the main looper runs. The positive button finishes
        // the game and kills the process, which ShadowProcess records.
        JSBridge.exitforce();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog force = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你的账号在其他设备登录，请重启游戏", shadowOf(force).getTitle().toString());
        force.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Quick registration through the game's login; returns the new account's name. */
    private String register() {
        String name = signIn();
        // Clearing the scripts keeps later waitForScript calls from matching the onLoginSuccess
        // sent by this sign-in.
        GameRuntime.scripts.clear();
        return name;
    }

    /** The game sets its role; the play-time service binds as on a device. */
    private void setRole() {
        // Bound before the role is sent, so the play-time service is in place when setUserInfo
        // runs.
        bindPlayTime();
        JSBridge.setUserInfo(ROLE);
    }

    /** The sign-in started the token refresh; returns the intent it started it with. */
    private static Intent refreshStarted() {
        // Fails unless the next started service recorded is the token refresh.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RefreshTokenService.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private Map<String, String> lastCall(String path) {
        // Returns the last call recorded for the path, or null if there is none. The scan holds
        // the list's lock so it cannot interleave with others that hold it.
        synchronized (server.calls) {
            Map<String, String> found = null;
            for (Map<String, String> call : server.calls) {
                if (path.equals(call.get("path"))) {
                    found = call;
                }
            }
            return found;
        }
    }

    private Map<String, String> idAuthReport(String bt) {
        // Only the latest user_collection call counts. An older call with a matching bt returns
        // null.
        Map<String, String> call = lastCall("/user/user_collection.php");
        return call != null && bt.equals(call.get("bt")) ? call : null;
    }
}
