/*
 * An Application whose startup is only YPApp's onCreate.
 */
package galdenix;

import com.milero.sdk.YPApp;

public class Application extends YPApp {
    @Override
    public void onCreate() {
        super.onCreate();
    }

}
