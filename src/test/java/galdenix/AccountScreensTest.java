/*
 * Drives UserActivity's phone registration, find-password and send-code screens under Robolectric
 * against the test server held in server. Each test launches the app, signs in to reach the
 * account screen, moves between pages by clicking links, and types into fields found by resource
 * name. It then waits on button state, the current page or the script sent to the engine. Codes
 * are read back from the server by phone and purpose, so no valid code is written into a test.
 * Assertions cover the screen (page, toasts, button look) and the server's stored accounts and
 * call log.
 */
package galdenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.milero.sdk.account.SessionManager;
import com.milero.sdk.helper.ResUtil;
import com.milero.sdk.ui.ViewName;
import com.milero.sdk.user.UserActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


import sdkserver.SdkServer;

/** Phone registration, password reset and the send-code button they share (jobs 4 and 5). */
public class AccountScreensTest extends ScreenHarness {

    /**
     * Eleven digits, the length the send-code check accepts. The ten-digit phone used later is
     * refused.
     */
    private static final String PHONE = "13800001111";

    @Test
    public void phoneRegistrationSendsACodeRegistersAndSignsIn() {
        launch();
        // The first page clicked on here is the quick register page, from which the phone page is
        // reached.
        UserActivity screen = login();
        click(view(screen.getOrCreateView(ViewName.RegisterQuickView), "tv_phone_register"));
        assertEquals(ViewName.RegisterPhoneView, screen.currentView);
        View page = screen.getOrCreateView(ViewName.RegisterPhoneView);
        Button send = view(page, "btn_find_account_pas");

        type(page, "et_phone", PHONE);
        click(send);
        // The button disables only after a send, so waiting on it makes sure the server holds a
        // code before it is read.
        waitFor(() -> !send.isEnabled());
        type(page, "et_verifyvode", server.code(PHONE, "register"));
        type(page, "et_passwd", "phonepw1");
        click(view(page, "btn_register"));

        // The engine call is the sign of success, and it must name the new account's user id.
        String script = waitForScript("onLoginSuccess(");
        SdkServer.Account account = server.account(PHONE);
        assertEquals("phonepw1", account.password);
        assertEquals(PHONE, account.phone);
        assertTrue(script, script.contains(account.userId));
        // The phone becomes the first entry in the saved account list.
        assertEquals(PHONE, SessionManager.getInstance().getAccountList().get(0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void findPasswordResetsItAndTheNewOneSignsIn() {
        // The account's name differs from its phone, so the reset has to find the account by the
        // phone.
        SdkServer.Account account = new SdkServer.Account();
        account.userId = "20001";
        account.name = "olduser";
        account.password = "oldpass1";
        account.phone = PHONE;
        server.accounts.put(account.name, account);
        launch();
        UserActivity screen = login();
        click(view(screen.getOrCreateView(ViewName.RegisterQuickView), "back_to_login"));
        View loginPage = screen.getOrCreateView(ViewName.LoginView);
        click(view(loginPage, "btn_find_account_pas"));
        assertEquals(ViewName.FindPasswordView, screen.currentView);
        View page = screen.getOrCreateView(ViewName.FindPasswordView);
        Button send = view(page, "btn_find_account_pas");

        type(page, "et_account", PHONE);
        click(send);
        waitFor(() -> !send.isEnabled());
        // The code purpose is reset_passwd, the same as the reset request's type.
        type(page, "et_verifyvode", server.code(PHONE, "reset_passwd"));
        type(page, "et_password", "newpass9");
        click(view(page, "btn_enter"));

        // A successful reset goes back to the login page.
        waitFor(() -> screen.currentView == ViewName.LoginView);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass9", account.password);
        // After the reset the send button is usable again, even though less than 59 s have passed.
        assertTrue(send.isEnabled());
        // Signing in with the phone and the new password shows that the change took.
        type(loginPage, "et_account", PHONE);
        type(loginPage, "et_password", "newpass9");
        click(view(loginPage, "btn_enter"));
        String script = waitForScript("onLoginSuccess(");
        // The login script carries the seeded user id as a JSON field.
        assertTrue(script, script.contains("\"userId\":\"20001\""));
    }

    /** Phone register refuses an unticked agreement and an unsent code, and the server refuses a wrong code. */
    @Test
    public void phoneRegistrationRefusesMissingAgreementOrCodeAndAWrongCode() {
        launch();
        UserActivity screen = login();
        click(view(screen.getOrCreateView(ViewName.RegisterQuickView), "tv_phone_register"));
        View page = screen.getOrCreateView(ViewName.RegisterPhoneView);
        type(page, "et_phone", PHONE);
        type(page, "et_verifyvode", "123456");
        type(page, "et_passwd", "phonepw1");
        ((CheckBox) view(page, "cb_select")).setChecked(false);
        click(view(page, "btn_register"));
        assertEquals("请勾选同意用户协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) view(page, "cb_select")).setChecked(true);
        click(view(page, "btn_register"));
        // A typed code is not enough: the page must have sent a code first.
        assertEquals("未发送验证码成功", ShadowToast.getTextOfLatestToast());

        Button send = view(page, "btn_find_account_pas");
        click(send);
        waitFor(() -> !send.isEnabled());
        // Picks a code that differs from the real one: 000000, or 111111 when the real code is
        // 000000.
        type(page, "et_verifyvode", "000000".equals(server.code(PHONE, "register")) ? "111111" : "000000");
        click(view(page, "btn_register"));
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.account(PHONE));
        // There is exactly one register call, so the two refused tries never reached the server.
        assertEquals(1, server.calls.stream().filter(c -> "/user/register.php".equals(c.get("path"))).count());
        // A wrong code keeps the phone page open.
        assertEquals(ViewName.RegisterPhoneView, screen.currentView);
        assertFalse(screen.isFinishing());
    }

    /** VerifyCodeSender: a bad phone sends nothing; a sent code grays the button for 59 s. */
    @Test
    public void sendCodeButtonCountsDownAndComesBack() {
        launch();
        UserActivity screen = login();
        click(view(screen.getOrCreateView(ViewName.RegisterQuickView), "tv_phone_register"));
        View page = screen.getOrCreateView(ViewName.RegisterPhoneView);
        Button send = view(page, "btn_find_account_pas");
        assertEquals("发送验证码", send.getText().toString());

        // Ten digits: refused on the device, so no code is stored and the button stays enabled.
        type(page, "et_phone", "1380000111");
        click(send);
        assertEquals("请输入11位的手机号", ShadowToast.getTextOfLatestToast());
        assertNull(server.code("1380000111", "register"));
        assertTrue(send.isEnabled());

        type(page, "et_phone", PHONE);
        click(send);
        waitFor(() -> !send.isEnabled());
        // The countdown label starts at 59.
        assertEquals("重新发送 (59S)", send.getText().toString());
        assertLooks(send, "ppa_verifycode_btn_gray_bg", "ppa_gray_2");
        // After 57 idle seconds the label shows 2 (59 - 57), so it counts down one per second.
        idle(57);
        assertEquals("重新发送 (2S)", send.getText().toString());
        idle(1);
        assertEquals("重新发送 (1S)", send.getText().toString());
        assertFalse(send.isEnabled());
        // After the 59th second the button is enabled again, with its normal text and look.
        idle(1);
        assertTrue(send.isEnabled());
        assertEquals("重新发送", send.getText().toString());
        assertLooks(send, "ppa_verifycode_btn_bg", "ppa_vc_color");

        click(send);
        waitFor(() -> !send.isEnabled());
        assertEquals("重新发送 (59S)", send.getText().toString());
        // Two sends in all, because the ten-digit try never went out.
        assertEquals(2, server.calls.stream().filter(c -> "/user/send_code.php".equals(c.get("path"))).count());
    }

    /**
     * Compares the background's source drawable and the text color with resources looked up by
     * name.
     */
    private static void assertLooks(Button button, String background, String color) {
        assertEquals(ResUtil.getDrawableId(button.getContext(), background),
                shadowOf(button.getBackground()).getCreatedFromResId());
        assertEquals(button.getResources().getColor(ResUtil.getColorId(button.getContext(), color)),
                button.getCurrentTextColor());
    }
}
