/*
 * Tests the role's path through the SDK: entering a server, a level-up, and the play-time report's
 * contents. Events the game reports through JSBridge are checked in MutilSdk's recorded events and
 * in YPSdk's current role. The first alive report goes out on real time, so waitForCall polls the
 * server's recorded requests with a 25 s limit.
 */
package galdenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.cp.YPSdk;
import com.yp.mutil.MutilSdk;

import demo.JSBridge;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

public class RoleTest extends PlayerHarness {

    @Test
    public void roleEntersTheServerLevelsUpAndIsReportedAlive() throws Exception {
        String userId = server.account(signIn()).userId;
        enterServer(ROLE);
        assertTrue(MutilSdk.events.toString(), MutilSdk.events.contains("enterServer " + userId + " s1 One r1 Hero 3"));

        // A partial update with isLevelUp changes only the level; the role id stays r1.
        JSBridge.setUserInfo("{\"isLevelUp\":true,\"roleLevel\":4}");
        waitFor(() -> MutilSdk.events.contains("levelup 4"));
        assertEquals("r1", YPSdk.get().getRole().getRoleId());
        assertEquals(4, YPSdk.get().getRole().getRoleLevel());

        // The bound service's first alive report goes out 10 s after it started timing.
        JSONObject alive = JSON.parseObject(waitForCall("/log/alive.php").get("data"));
        assertEquals(userId, alive.getString("user_id"));
        assertEquals("s1", alive.getString("server_id"));
        assertEquals("r1", alive.getString("role_id"));
        // The report carries the level after the level-up, 4.
        assertEquals(4, alive.getIntValue("role_level"));
        waitFor(() -> ShadowLog.getLogsForTag("YPSdk").stream().anyMatch(l -> l.msg.startsWith("Alive请求成功")));
    }

    private Map<String, String> waitForCall(String path) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 25000;
        while (System.currentTimeMillis() < deadline) {
            // Holds the list's monitor while iterating, the same lock PayTest.calls takes.
            synchronized (server.calls) {
                for (Map<String, String> call : server.calls) {
                    if (path.equals(call.get("path"))) {
                        return call;
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no call to " + path);
    }
}
