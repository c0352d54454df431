package galdenix;

import com.milero.sdk.cp.YPSdk;

import demo.JSBridge;

/** A player signed in through quick registration, and optionally in a game server with a role. */
public abstract class PlayerHarness extends GameHarness {

    protected static final String ROLE =
            "{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":3,\"serverId\":\"s1\",\"serverName\":\"One\"}";

    /** The game reports its role; the system binds the SDK's play-time service as a device would. */
    protected void enterServer(String roleJson) {
        bindPlayTime();
        JSBridge.setUserInfo(roleJson);
        waitFor(() -> YPSdk.get().gameTimeService != null);
    }
}
