package galdenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.milero.sdk.account.SessionManager;
import com.milero.sdk.ui.ViewName;
import com.milero.sdk.user.UserActivity;

import eldetia.game.browser.GameRuntime;

import org.junit.Test;

public class SignInTest extends GameHarness {

    @Test
    public void startTellsTheGameThatTheSdkIsReady() {
        launch();
        assertEquals("onInitSuccess()", GameRuntime.scripts.get(0));
    }

    @Test
    public void quickRegisterSignsTheNewAccountIn() {
        launch();
        UserActivity screen = login();
        assertEquals(ViewName.RegisterQuickView, screen.currentView);
        String name = ((TextView) view(screen, "et_account")).getText().toString();
        click(view(screen, "btn_enter"));
        String script = waitForScript("onLoginSuccess(");
        assertTrue(script, script.contains(server.account(name).userId));
        assertEquals(name, SessionManager.getInstance().getAccountList().get(0));
    }
}
