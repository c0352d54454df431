/*
 * Tests the real-name checks: the page the SDK opens on the game after quick registration, and the
 * float menu's RealNameDialog. registerUnverified turns on id_auth in the server config,
 * registers, and returns the real-name view. Valid input verifies the user at the server and in
 * the session. Invalid input is refused with a toast before any request is sent.
 * autoSignInThenOpened signs in again with the stored account and returns whatever the game opened
 * after a given number of seconds.
 */
package galdenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.milero.sdk.account.SessionManager;
import com.milero.sdk.floatwindow.RealNameDialog;
import com.milero.sdk.ui.ViewName;
import com.milero.sdk.user.UserActivity;

import demo.JSBridge;
import eldetia.game.browser.GameRuntime;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

/** Real-name (job 6): the page the SDK opens, the float menu's dialog, and their input checks. */
public class RealNameTest extends ScreenHarness {

    /**
     * An 18-character id number the checks accept; shorter and longer variants below test the
     * length checks.
     */
    private static final String ID = "110101199003071234";

    @Test
    public void realNamePageOpensAfterRegisterAndVerifiesTheUser() {
        View page = registerUnverified();
        type(page, "reanname", "张三");
        type(page, "idcard", ID);
        type(page, "realphone", "13800001111");
        click(view(page, "submit"));

        // The server account is looked up once and its fields are checked after the session shows
        // the user verified.
        SdkServer.Account account = server.user(SessionManager.getInstance().getUserId());
        waitFor(() -> SessionManager.getInstance().getUserInfo().getIs_idauth() == 1);
        assertEquals(1, account.idAuth);
        assertEquals("张三", account.realName);
        assertEquals(ID, account.idNumber);
    }

    @Test
    public void autoSignInChecksRealNameTenSecondsLaterAndTheFloatDialogVerifies() {
        registerUnverified();
        // Nothing opens within 9 s of signing in, and the page opens in the next second, so the
        // check runs 10 s after sign-in.
        assertNull(autoSignInThenOpened(9));
        idle(1);
        assertEquals(ViewName.RealNameView, shadowOf(game).getNextStartedActivity().getSerializableExtra("viewenum"));

        RealNameDialog dialog = new RealNameDialog(game);
        type(dialog.contentView, "et_realname", "李四");
        type(dialog.contentView, "et_idcard", ID);
        click(view(dialog.contentView, "btn_confirm"));
        waitFor(() -> SessionManager.getInstance().getUserInfo().getIs_idauth() == 1);
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.window.isShowing());
        assertEquals("李四", server.user(SessionManager.getInstance().getUserId()).realName);

        // Once verified, signing in again opens nothing in 10 s.
        assertNull(autoSignInThenOpened(10));
    }

    /** The checks each screen applies before sending: name, then id number, then (page only) phone. */
    @Test
    public void realNameInputsAreCheckedBeforeSending() {
        View page = registerUnverified();
        TextView name = view(page, "reanname");
        // The name field does not keep this text, so submitting reports a missing name.
        name.setText("Tom");
        assertEquals("", name.getText().toString());
        submitShows(page, "submit", "请输入真实姓名");
        // A single character is refused as a bad format.
        name.setText("张");
        submitShows(page, "submit", "输入的姓名格式不对");
        name.setText("张三");
        // A 16-character id number fails the page's id check.
        type(page, "idcard", "1101011990030712");
        submitShows(page, "submit", "请输入正确的身份证号码");
        type(page, "idcard", ID);
        // Ten digits fail the 11-digit phone check.
        type(page, "realphone", "1380000111");
        submitShows(page, "submit", "请输入11位的手机号");

        RealNameDialog dialog = new RealNameDialog(game);
        // The dialog refuses a six-character name.
        type(dialog.contentView, "et_realname", "张三李四王五");
        submitShows(dialog.contentView, "btn_confirm", "输入的姓名格式不对");
        type(dialog.contentView, "et_realname", "张三");
        type(dialog.contentView, "et_idcard", ID + "5");
        submitShows(dialog.contentView, "btn_confirm", "请输入正确的身份证号码");
        // The dialog accepts the 17-character ID.substring(1).
        type(dialog.contentView, "et_idcard", ID.substring(1));
        click(view(dialog.contentView, "btn_confirm"));
        waitFor(() -> SessionManager.getInstance().getUserInfo().getIs_idauth() == 1);
        // Only the final valid submit reached the server; each refused input stopped before a
        // request.
        assertEquals(1, server.calls.stream().filter(c -> c.get("path").startsWith("/user/id_auth")).count());
    }

    /** Quick register with the config's id_auth on: the SDK opens its real-name page on the game. */
    private View registerUnverified() {
        // With id_auth on, quick registration ends on the real-name page.
        server.config.put("id_auth", "1");
        launch();
        click(view(login(), "btn_enter"));
        waitForScript("onLoginSuccess(");
        UserActivity page = startNext(game, UserActivity.class);
        assertEquals(ViewName.RealNameView, page.currentView);
        while (shadowOf(game).getNextStartedActivity() != null) {
            // drops the screenshot's permission request, which register also started
        }
        // The view that holds the real-name form.
        return page.getOrCreateView(ViewName.RealNameView);
    }

    /** Signs in again with the stored account and returns the screen the game opened within the given seconds. */
    private Intent autoSignInThenOpened(int seconds) {
        // Clearing the scripts makes waitForScript match only this sign-in's callback.
        GameRuntime.scripts.clear();
        JSBridge.login();
        waitForScript("onLoginSuccess(");
        idle(seconds);
        return shadowOf(game).getNextStartedActivity();
    }

    private static void submitShows(View root, String button, String toast) {
        click(view(root, button));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }
}
