package galdenix;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.widget.TextView;

import com.milero.sdk.cp.YPSdk;
import com.milero.sdk.services.GameTimeService;
import com.milero.sdk.user.UserActivity;

import demo.JSBridge;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A player signed in through quick registration, and optionally in a game server with a role. */
public abstract class PlayerHarness extends GameHarness {

    protected static final String ROLE =
            "{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":3,\"serverId\":\"s1\",\"serverName\":\"One\"}";

    /** Launches the game, registers a quick account through the SDK screen and returns its name. */
    protected String signIn() {
        launch();
        UserActivity screen = login();
        String name = ((TextView) view(screen, "et_account")).getText().toString();
        click(view(screen, "btn_enter"));
        waitForScript("onLoginSuccess(");
        return name;
    }

    /** The game reports its role; the system binds the SDK's play-time service as a device would. */
    protected void enterServer(String roleJson) {
        GameTimeService service = Robolectric.buildService(GameTimeService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(game, GameTimeService.class), service.onBind(null));
        JSBridge.setUserInfo(roleJson);
        waitFor(() -> YPSdk.get().gameTimeService != null);
    }

    @After
    public void stopTiming() {
        YPSdk.get().stopTimeService();
    }
}
