package galdenix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.milero.sdk.config.UrlConfig;
import com.milero.sdk.cp.YPSdk;
import com.milero.sdk.helper.ResUtil;
import com.milero.sdk.services.GameTimeService;
import com.milero.sdk.user.UserActivity;

import demo.JSBridge;
import eldetia.game.browser.GameRuntime;
import sdkserver.SdkServer;

import com.yp.mutil.MutilSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * What every test shares: a fresh SDK server stand-in on 127.0.0.1 that the SDK points at, the
 * SDK's singletons reset, and the game launched as the program itself starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {

    protected SdkServer server;
    protected MainActivity game;

    @Before
    public void resetAndStartServer() throws Exception {
        for (String name : new String[]{"com.milero.sdk.cp.YPSdk.instance",
                "com.milero.sdk.request.RequestDispatcher.instance",
                "com.milero.sdk.account.LoginManager.instance",
                "com.milero.sdk.account.SessionManager.instance",
                "com.milero.sdk.account.InstallHelper.instance",
                "com.milero.sdk.db.OrderCache.instance",
                "com.milero.sdk.db.DatabaseBase.dbHelper",
                "com.milero.sdk.db.DatabaseBase.database",
                "com.milero.sdk.floatwindow.FloatMenu.adapter"}) {
            setStatic(name, null);
        }
        setStatic("com.milero.sdk.ui.RealNameDialog.tipShown", false);
        GameRuntime.scripts.clear();
        MutilSdk.events.clear();
        server = SdkServer.start();
        UrlConfig.releaseHost = server.url();
    }

    /** Stops what outlives a test: the play-time timer and the server. */
    @After
    public void stopServer() {
        YPSdk.get().stopTimeService();
        server.stop();
    }

    static void setStatic(String qualified, Object value) throws Exception {
        int dot = qualified.lastIndexOf('.');
        Field field = Class.forName(qualified.substring(0, dot)).getDeclaredField(qualified.substring(dot + 1));
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Launches the game and waits until the SDK config has arrived, as the start does. */
    protected MainActivity launch() {
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> YPSdk.get().getAppInfo().getAppConfigInfo() != null);
        return game;
    }

    /** Runs the main looper until the condition holds; requests answer on worker threads. */
    protected static void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the game's script has received a call starting with the prefix. */
    protected static String waitForScript(final String prefix) {
        final String[] found = new String[1];
        waitFor(() -> {
            synchronized (GameRuntime.scripts) {
                for (String s : GameRuntime.scripts) {
                    if (s.startsWith(prefix)) {
                        found[0] = s;
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    /** Starts the next activity that the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", next != null);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The game asks for a login and the SDK's sign-in screen opens. */
    protected UserActivity login() {
        JSBridge.login();
        return startNext(game, UserActivity.class);
    }

    /** Launches the game and registers a quick account through the SDK screen; returns its name. */
    protected String signIn() {
        launch();
        UserActivity screen = login();
        String name = ((TextView) view(screen, "et_account")).getText().toString();
        click(view(screen, "btn_enter"));
        waitForScript("onLoginSuccess(");
        return name;
    }

    /** The system hands over GameTimeService's binder when the SDK binds it, as on a device. */
    protected void bindPlayTime() {
        GameTimeService service = Robolectric.buildService(GameTimeService.class).create().get();
        shadowOf(game.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(game, GameTimeService.class), service.onBind(null));
    }

    @SuppressWarnings("unchecked")
    protected static <V extends View> V view(View root, String id) {
        return (V) root.findViewById(ResUtil.getId(root.getContext(), id));
    }

    @SuppressWarnings("unchecked")
    protected static <V extends View> V view(Activity activity, String id) {
        return (V) activity.findViewById(ResUtil.getId(activity, id));
    }

    /** Clicks past the screens' double-tap guard (400 ms). */
    protected static void click(View v) {
        try {
            Thread.sleep(410);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
