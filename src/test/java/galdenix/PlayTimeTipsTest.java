/*
 * Tests how the play-time report's reply is shown to the player. A -4002 reply brings a guest tip
 * whose confirm opens the real-name page. A -4001 reply brings a non-cancelable anti-addiction
 * dialog that signs the player out. Any other code shows nothing. The report's timer runs in real
 * time, so the waits use waitLong, which retries the harness's waitFor. shown finds the first
 * visible dialog of a type among those Robolectric has seen.
 */
package galdenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.account.SessionManager;
import com.milero.sdk.dialog.AntiAddictionDialog;
import com.milero.sdk.dialog.ConfirmDialog;
import com.milero.sdk.ui.RealNameDialog;
import com.milero.sdk.ui.ViewName;

import demo.JSBridge;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

/**
 * The play-time report that entering a server starts (GameTimeService, first report 10 s later on
 * its own timer) and the tips its reply brings (job 11).
 */
public class PlayTimeTipsTest extends ScreenHarness {

    /**
     * Same role as PlayerHarness's ROLE except for the server name; nothing here reads that name.
     */
    private static final String ROLE = "{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":3,\"serverId\":\"s1\",\"serverName\":\"S1\"}";

    @Test
    public void aliveRepliesBringTheGuestTipAndTheAntiAddictionDialogThatSignsOut() {
        signInAndBindPlayTime();
        // The reply code selects the dialog: -4002 gives a ConfirmDialog holding the server's
        // text.
        server.setAliveAnswer(-4002, "游客体验时间还剩10分钟，请实名认证");
        JSBridge.setUserInfo(ROLE);
        ConfirmDialog tip = waitForDialog(ConfirmDialog.class);
        assertEquals("游客体验时间还剩10分钟，请实名认证", tip.contentView.getText().toString());
        // The right button closes the tip and opens the real-name page.
        click(tip.rightButton);
        assertFalse(tip.isShowing());
        assertEquals(ViewName.RealNameView, shadowOf(game).getNextStartedActivity().getSerializableExtra("viewenum"));

        // The next report returns -4001, the limit reached.
        server.setAliveAnswer(-4001, "今日游戏时间已用完");
        JSBridge.setUserInfo(ROLE);
        AntiAddictionDialog limit = waitForDialog(AntiAddictionDialog.class);
        assertEquals("防沉迷提醒", limit.titleView.getText().toString());
        assertEquals("今日游戏时间已用完", limit.contentView.getText().toString());
        assertFalse(shadowOf(limit).isCancelable());
        assertTrue(RealNameDialog.tipShown);
        // OK on the limit dialog signs the player out, which the game sees as onLogoutSuccess.
        click(limit.okButton);
        assertFalse(limit.isShowing());
        waitForScript("onLogoutSuccess(");
    }

    /** Any other reply shows nothing; the report names the signed-in user and the role. */
    @Test
    public void plainAliveReplyShowsNothingAndTheReportCarriesUserAndRole() {
        signInAndBindPlayTime();
        server.setAliveAnswer(0, "ok");
        JSBridge.setUserInfo(ROLE);
        // Waits for the log of a successful reply before checking for dialogs, so their absence is
        // not just the report still pending.
        waitLong(() -> ShadowLog.getLogsForTag("YPSdk").stream().anyMatch(l -> l.msg.startsWith("Alive请求成功")));
        assertNull(shown(ConfirmDialog.class));
        assertNull(shown(AntiAddictionDialog.class));
        // get() fails the test if no alive report was recorded.
        Map<String, String> call = server.calls.stream().filter(c -> "/log/alive.php".equals(c.get("path"))).findFirst().get();
        JSONObject data = JSON.parseObject(call.get("data"));
        assertEquals(SessionManager.getInstance().getUserId(), data.getString("user_id"));
        assertEquals("r1", data.getString("role_id"));
        assertEquals("s1", data.getString("server_id"));
    }

    private void signInAndBindPlayTime() {
        signIn();
        bindPlayTime();
    }

    private static <D extends Dialog> D waitForDialog(Class<D> type) {
        waitLong(() -> shown(type) != null);
        return shown(type);
    }

    private static <D extends Dialog> D shown(Class<D> type) {
        // Shown dialogs stay in this list after being dismissed, so isShowing filters them out.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                return type.cast(d);
            }
        }
        return null;
    }

    /** The report's timer runs in real time: up to 30 s. */
    private static void waitLong(java.util.concurrent.Callable<Boolean> condition) {
        // Gives waitFor three tries and rethrows the failure from the third.
        for (int i = 0; ; i++) {
            try {
                waitFor(condition);
                return;
            } catch (AssertionError e) {
                if (i == 2) {
                    throw e;
                }
            }
        }
    }
}
