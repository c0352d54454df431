/*
 * Robolectric tests of the payment flow, from the game's pay request through the server order to
 * the game's callbacks and the local order check. openPay sends a JSON pay request through
 * JSBridge and waits until the SDK starts PayActivity. The fake server in `server` records each
 * order and request. Orders are kept in OrderCache, and YPSdk's check asks the server about them
 * again through delayed messages on the main looper's handler, so tests advance Robolectric's
 * clock to fire those messages. serverOrder seeds server orders directly, calls counts requests by
 * path, and signedText with md5 recomputes the expected request signature.
 */
package galdenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.milero.sdk.account.SessionManager;
import com.milero.sdk.cp.Payinfo;
import com.milero.sdk.cp.YPSdk;
import com.milero.sdk.db.OrderCache;
import com.milero.sdk.dialog.AntiAddictionDialog;
import com.milero.sdk.pay.PayActivity;
import com.milero.sdk.ui.ViewName;
import com.milero.sdk.user.UserActivity;
import com.yp.mutil.MutilSdk;

import demo.JSBridge;
import sdkserver.SdkServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;

public class PayTest extends PlayerHarness {

    /**
     * Message code whose presence on YPSdk's handler means a later order check is queued; tests
     * wait for it before advancing the looper clock.
     */
    private static final int CHECK_LATER = YPSdk.HANDLER_CODE_SHOW_CHECK_ORDER;

    @Test
    public void payOpensAnUnpaidOrderThatTheCheckFinishesOncePaid() {
        // The value signIn returns is used to look up the server account, whose user id the order
        // must carry.
        String userId = server.account(signIn()).userId;
        enterServer(ROLE);
        PayActivity screen = openPay("cp1");
        assertEquals("Gems", ((TextView) view(screen, "pay_product_name")).getText().toString());
        assertEquals("6.0元", ((TextView) view(screen, "pay_amount")).getText().toString());
        click(view(screen, "pay_button"));

        // The server answers this order as unpaid, so the game is told onPayFailed with the order
        // id and two empty strings.
        String script = waitForScript("onPayFailed(");
        // Only one order has been placed, so the first value is that order.
        SdkServer.Order order = server.orders.values().iterator().next();
        assertEquals("onPayFailed(\"" + order.orderId + "\",\"\",\"\")", script);
        assertEquals(userId, order.params.get("user_id"));
        // All the sent fields are joined into one string so a single assertion compares them;
        // amount 6 from openPay's JSON arrives as "6.0", and role and server values come from
        // ROLE.
        assertEquals("cp1 6.0 r1 Hero 3 s1 One ext1", order.params.get("cp_order_id") + " " + order.params.get("amount")
                + " " + order.params.get("role_id") + " " + order.params.get("role_name") + " " + order.params.get("role_level")
                + " " + order.params.get("server_id") + " " + order.params.get("server_name") + " " + order.params.get("extend"));
        // Example: params {amount=6.0, cp_order_id=cp1, sign=x} give "amount=6.0&cp_order_id=cp1";
        // key1001 is appended before hashing.
        assertEquals("the signature covers every param sent", md5(signedText(order.params) + "key1001"), order.params.get("sign"));
        assertTrue(ShadowToast.showedToast("下单成功:ext1"));
        assertTrue(screen.isFinishing());
        // The local copy keeps product and amount so a later check can report the purchase once
        // the server says it is paid.
        OrderCache.Order cached = OrderCache.getInstance().getOrder(order.orderId);
        assertEquals("6.0 p1 Gems stand-in", cached.getMoney() + " " + cached.getProductId() + " "
                + cached.getProductName() + " " + cached.getPayType());

        // The immediate check finds it unpaid and asks again a minute later; by then it is paid.
        waitFor(() -> YPSdk.get().getHandler().hasMessages(CHECK_LATER));
        // The order is marked paid before the clock moves, so the delayed check finds it paid.
        server.markPaid(order.orderId);
        // Advancing the main looper 60 s runs the queued check message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // An empty cache shows the check finished the order, which is also when payReport is
        // recorded.
        waitFor(() -> OrderCache.getInstance().firstOrder() == null);
        assertTrue(MutilSdk.events.toString(), MutilSdk.events.contains("payReport 6.0 p1 Gems stand-in "));
    }

    @Test
    public void paidClosedAndBackedOutPaysReachTheGame() {
        signIn();
        enterServer(ROLE);
        // The server now answers orders as paid immediately.
        server.setPayAnswer(true);
        click(view(openPay("cp1"), "pay_button"));
        String script = waitForScript("onPaySuccess(");
        String id = server.orders.keySet().iterator().next();
        // A paid order gives onPaySuccess with the server order id in all three positions.
        assertEquals("onPaySuccess(\"" + id + "\",\"" + id + "\",\"" + id + "\")", script);
        waitFor(() -> OrderCache.getInstance().firstOrder() == null);
        assertTrue(MutilSdk.events.contains("payReport 6.0 p1 Gems stand-in "));

        PayActivity closed = openPay("cp2");
        // Closing and backing out both cancel with the game's cp order id and place no order, so
        // the server still holds one order.
        click(view(closed, "pay_close"));
        assertTrue(scripts().contains("onPayCancel(\"cp2\")"));
        assertTrue(closed.isFinishing());
        PayActivity backed = openPay("cp3");
        backed.onBackPressed();
        assertTrue(scripts().contains("onPayCancel(\"cp3\")"));
        assertEquals(1, server.orders.size());
    }

    @Test
    public void payIsRefusedWithoutRoleServerOrRealName() {
        // Turns on the requirement that payers be verified.
        server.config.put("pay_id_auth", "1");
        signIn();
        Payinfo info = new Payinfo();
        // Role id is checked before server id; each refusal is a toast posted to the main looper,
        // which must idle before it can be read.
        info.setAmount(6);
        YPSdk.get().pay(info);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请在Payinfo设置角色id", ShadowToast.getTextOfLatestToast());
        info.setRoleId("r1");
        YPSdk.get().pay(info);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请在Payinfo设置服务器id", ShadowToast.getTextOfLatestToast());

        info.setServerId("s1");
        YPSdk.get().pay(info);
        // With role and server set but the user unverified, pay opens the real-name page instead,
        // and the anti-addiction check is never called.
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ViewName.RealNameView, next.getSerializableExtra("viewenum"));
        assertEquals(0, calls("/pay/checkindulge.php"));

        // Verified on this device but not yet at the server: the anti-addiction check refuses.
        SessionManager.getInstance().getUserInfo().setIs_idauth(1);
        // This time pay reaches the server's check, which refuses with an AntiAddictionDialog.
        YPSdk.get().pay(info);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AntiAddictionDialog);
        String msg = ((AntiAddictionDialog) ShadowDialog.getLatestDialog()).contentView.getText().toString();
        assertTrue(msg, msg.startsWith("根据防沉迷规定"));
        // Drains every started intent to show none opened PayActivity; intents without a component
        // are allowed.
        for (Intent i; (i = shadowOf(game).getNextStartedActivity()) != null; ) {
            assertTrue(i.toString(), i.getComponent() == null || !i.getComponent().getClassName().equals(PayActivity.class.getName()));
        }
    }

    @Test
    public void orderCheckFinishesPaidDropsUnknownAndExpiredAndKeepsOrdersStored() throws Exception {
        launch();
        long now = System.currentTimeMillis() / 1000;
        // An order a day and a second old is dropped by the check.
        OrderCache.getInstance().addOrder("old", now - 86401, 6, "p1", "Gems", "wx", "t");
        YPSdk.get().checkOrder();
        assertNull(OrderCache.getInstance().firstOrder());

        serverOrder("paid", true);
        OrderCache.getInstance().addOrder("paid", now, 30, "p2", "Pack", "wx", "gift");
        OrderCache.getInstance().addOrder("unknown", now, 1, "p3", "Coin", "wx", "t");
        // Clearing the singleton makes getInstance build a new cache, so reading "paid" back
        // proves the orders were persisted, not only held in memory.
        setStatic("com.milero.sdk.db.OrderCache.instance", null);
        assertEquals("Pack", OrderCache.getInstance().getOrder("paid").getProductName());
        YPSdk.get().checkOrder();
        waitFor(() -> OrderCache.getInstance().getOrder("paid") == null);
        // The report carries amount, product, pay type and the extra value given to addOrder.
        assertTrue(MutilSdk.events.contains("payReport 30.0 p2 Pack wx gift"));
        // The next check reaches "unknown", which the server does not know, and drops it.
        YPSdk.get().checkOrder();
        waitFor(() -> OrderCache.getInstance().firstOrder() == null);
        assertEquals(2, calls("/pay/commonapi/check.php"));
        // Only the paid order is reported; dropped orders report nothing.
        assertEquals(1, MutilSdk.events.stream().filter(e -> e.startsWith("payReport")).count());
    }

    @Test
    public void unpaidOrderIsCheckedAgainAfterGrowingDelays() {
        launch();
        // The server knows o1 but keeps it unpaid, so every check schedules another.
        serverOrder("o1", false);
        OrderCache.getInstance().addOrder("o1", System.currentTimeMillis() / 1000, 6, "p1", "Gems", "wx", "t");
        YPSdk.get().checkOrder();
        // Attempt n waits (n-1)² minutes, at least one.
        for (int[] step : new int[][]{{1, 60}, {2, 60}, {3, 240}, {4, 540}}) {
            assertEquals(step[0], OrderCache.getInstance().firstOrder().getRequestCount());
            waitFor(() -> YPSdk.get().getHandler().hasMessages(CHECK_LATER));
            // Stopping one second short with the count unchanged shows the wait is not shorter;
            // the last second runs the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(step[1] - 1));
            assertEquals(step[0], OrderCache.getInstance().firstOrder().getRequestCount());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Four waits have elapsed, so the fifth attempt has run.
        assertEquals(5, OrderCache.getInstance().firstOrder().getRequestCount());
        waitFor(() -> YPSdk.get().getHandler().hasMessages(CHECK_LATER)); // nothing left in flight
    }

    private static String scripts() {
        // Every script the SDK sent to the game, joined so tests can look for a call as a
        // substring.
        return eldetia.game.browser.GameRuntime.scripts.toString();
    }

    private PayActivity openPay(String cpOrderId) {
        JSBridge.pay("{\"amount\":6,\"cpOrderId\":\"" + cpOrderId
                + "\",\"productId\":\"p1\",\"productName\":\"Gems\",\"extend\":\"ext1\"}");
        // Peeks rather than takes the intent, so startNext can still start the activity from it.
        waitFor(() -> {
            Intent next = shadowOf(game).peekNextStartedActivity();
            return next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(PayActivity.class.getName());
        });
        return startNext(game, PayActivity.class);
    }

    private void serverOrder(String id, boolean paid) {
        SdkServer.Order o = new SdkServer.Order();
        o.orderId = id;
        o.paid = paid;
        server.orders.put(id, o);
    }

    private long calls(String path) {
        // Reads under the list's own monitor, the same lock RoleTest.waitForCall takes.
        synchronized (server.calls) {
            return server.calls.stream().filter((Map<String, String> c) -> path.equals(c.get("path"))).count();
        }
    }

    private static String signedText(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals("sign")) {
                // The separator is added only before the second and later pairs.
                text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return text.toString();
    }

    private static String md5(String text) {
        try {
            // %032x restores leading zeros that BigInteger drops; a digest starting with byte 0x0a
            // would otherwise give 31 hex digits.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
        } catch (Exception e) {
            // A missing algorithm or charset fails the test rather than returning a wrong
            // signature.
            throw new AssertionError(e);
        }
    }
}
