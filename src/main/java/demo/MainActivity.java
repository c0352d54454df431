package demo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.AbsoluteLayout;

/**
 * The game's activity. Its content is the container the engine draws into and places its video
 * views in.
 */
public class MainActivity extends Activity {

    public AbsoluteLayout mLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayout = new AbsoluteLayout(this);
        setContentView(mLayout);
    }
}
