/*
 * Runs the game once under Robolectric against a local SdkServer and prints what came back. After
 * launch it idles the main looper every 20 ms, for up to ten seconds, until the app config has
 * arrived. It then asks for a login as the game's script would and prints the scripts the game
 * received. If the SDK started a screen, describe walks its view tree and lists the texts that are
 * visible.
 */
package galdenix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milero.sdk.config.UrlConfig;
import com.milero.sdk.cp.YPSdk;
import com.milero.sdk.user.UserActivity;

import demo.JSBridge;
import eldetia.game.browser.GameRuntime;
import sdkserver.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the game under Robolectric against the SDK server stand-in on this machine,
 * asks for a login as the game's script would, and prints what the game received and the screen
 * the SDK opened. Run with {@code mvn -q test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        SdkServer server = SdkServer.start();
        // Set before the activity is built, so the init request goes to the local server.
        UrlConfig.releaseHost = server.url();
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        long deadline = System.currentTimeMillis() + 10000;
        // Idling runs the main-thread callbacks, and the short sleep gives the server time to
        // answer between passes.
        while (YPSdk.get().getAppInfo().getAppConfigInfo() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        JSBridge.login();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("The game received: " + GameRuntime.scripts);
        Intent next = shadowOf(game).getNextStartedActivity();
        // No started activity means login finished or failed without a screen.
        if (next == null) {
            System.out.println("The SDK opened no screen.");
        } else {
            // The recorded intent is replayed into a new UserActivity so that its layout exists
            // and can be read.
            UserActivity screen = Robolectric.buildActivity(UserActivity.class, next).setup().get();
            StringBuilder out = new StringBuilder();
            describe(screen.rootLayout, out);
            System.out.println("The SDK opened " + screen.currentView + ":" + out);
        }
        server.stop();
    }

    /**
     * Depth-first, in child order. Buttons are included because they extend TextView, and hidden
     * or empty views are skipped.
     */
    private static void describe(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
