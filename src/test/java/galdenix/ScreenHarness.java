package galdenix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

/** Small steps the account-screen tests share: typing into a field and letting the clock run. */
public abstract class ScreenHarness extends GameHarness {

    protected static void type(View root, String id, String text) {
        ((TextView) view(root, id)).setText(text);
    }

    /** Advances the main looper's clock, running the delayed messages that fall due. */
    protected static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
