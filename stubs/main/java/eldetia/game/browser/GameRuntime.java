// Stand-in for the game engine (a host program, not rebuilt): it runs nothing, it logs and keeps
// each script call demo.JSBridge hands it.
package eldetia.game.browser;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameRuntime {

    /** Every script handed to runJS, in order. */
    public static final List<String> scripts = Collections.synchronizedList(new ArrayList<String>());

    public static void runJS(String script) {
        Log.i("GameRuntime", "runJS " + script);
        scripts.add(script);
    }
}
