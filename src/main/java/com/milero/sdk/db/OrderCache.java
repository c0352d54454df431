/*
 * Keeps orders waiting for the pay check in one JSON array stored under "orders" in the
 * SharedPreferences file "yp_orders". Each public method loads the whole array, works on that copy
 * and, when something changed, writes the whole array back. All of these methods are synchronized
 * on the single instance, so calls within the process cannot interleave and lose each other's
 * writes. An Order never changes after it is built: a change such as a new request count replaces
 * the list element with a new Order.
 */
package com.milero.sdk.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.milero.sdk.YPApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Orders waiting for the pay check, oldest first. Kept as JSON in SharedPreferences and written
 * with commit(), so they survive restarts and System.exit.
 */
public class OrderCache {
    private static final String KEY = "orders";
    /**
     * Created lazily by getInstance. It holds no state of its own, since every method reads from
     * the preferences file.
     */
    private static OrderCache instance;

    public static synchronized OrderCache getInstance() {
        if (instance == null) {
            instance = new OrderCache();
        }
        return instance;
    }

    /**
     * One stored order. Its fields are final, so a change means building a new Order and saving
     * the list again.
     */
    public static class Order {
        private final String orderId;
        private final long createTime;
        private final int requestCount;
        private final float money;
        private final String productId;
        private final String productName;
        private final String payType;
        private final String productType;

        /**
         * Package-private, so Orders come only from this cache, through addOrder or load.
         */
        Order(String orderId, long createTime, int requestCount, float money, String productId,
              String productName, String payType, String productType) {
            this.orderId = orderId;
            this.createTime = createTime;
            this.requestCount = requestCount;
            this.money = money;
            this.productId = productId;
            this.productName = productName;
            this.payType = payType;
            this.productType = productType;
        }

        public String getOrderId() {
            return orderId;
        }

        /** Epoch seconds. */
        public long getCreateTime() {
            return createTime;
        }

        public int getRequestCount() {
            return requestCount;
        }

        public float getMoney() {
            return money;
        }

        public String getProductId() {
            return productId;
        }

        public String getProductName() {
            return productName;
        }

        public String getPayType() {
            return payType;
        }

        public String getProductType() {
            return productType;
        }

        @Override
        public String toString() {
            return "Order{orderId=" + orderId + ", createTime=" + createTime + ", requestCount=" + requestCount
                    + ", money=" + money + ", productId=" + productId + ", productName=" + productName
                    + ", payType=" + payType + ", productType=" + productType + "}";
        }
    }

    /**
     * Stores a new order with request count 0; createTime is in epoch seconds.
     */
    public synchronized void addOrder(String orderId, long createTime, float money, String productId,
                                      String productName, String payType, String productType) {
        // addOrder does not check for an existing id, so adding the same orderId twice stores two
        // entries.
        List<Order> orders = load();
        orders.add(new Order(orderId, createTime, 0, money, productId, productName, payType, productType));
        save(orders);
    }

    /** The oldest order, or null when there is none. */
    public synchronized Order firstOrder() {
        List<Order> orders = load();
        // The list keeps insertion order and addOrder appends, so index 0 is the earliest added
        // order, which is not always the one with the smallest createTime.
        return orders.isEmpty() ? null : orders.get(0);
    }

    public synchronized Order getOrder(String orderId) {
        List<Order> orders = load();
        // Returns the first entry with this id. An unknown id gives null.
        int i = indexOf(orders, orderId);
        return i < 0 ? null : orders.get(i);
    }

    /** Adds one to the order's request count. */
    public synchronized void markRequested(String orderId) {
        List<Order> orders = load();
        int i = indexOf(orders, orderId);
        if (i >= 0) {
            Order o = orders.get(i);
            // Builds a copy with the count one higher, for example 2 becoming 3, and writes the
            // list back. An unknown id changes nothing and skips the write.
            orders.set(i, new Order(o.orderId, o.createTime, o.requestCount + 1, o.money, o.productId,
                    o.productName, o.payType, o.productType));
            save(orders);
        }
    }

    /** The order is paid and reported: it leaves the cache. */
    public synchronized void finishOrder(String orderId) {
        // Removes the order the same way dropOrder does. The two names only tell apart why the
        // order leaves.
        dropOrder(orderId);
    }

    /** The order is unknown, failed or expired: it leaves the cache. */
    public synchronized void dropOrder(String orderId) {
        List<Order> orders = load();
        int i = indexOf(orders, orderId);
        // Only the first entry with a matching id is removed. If addOrder stored a duplicate, it
        // stays and becomes findable again.
        if (i >= 0) {
            orders.remove(i);
            save(orders);
        }
    }

    private static int indexOf(List<Order> orders, String orderId) {
        for (int i = 0; i < orders.size(); i++) {
            // Compares with equals on the stored id, so a null orderId argument matches nothing
            // and gives -1.
            if (orders.get(i).orderId.equals(orderId)) {
                return i;
            }
        }
        return -1;
    }

    private static SharedPreferences prefs() {
        // Looks up YPApp.getInstance() on every call, so each cache operation needs that instance
        // to be available.
        return YPApp.getInstance().getSharedPreferences("yp_orders", Context.MODE_PRIVATE);
    }

    private static List<Order> load() {
        List<Order> orders = new ArrayList<>();
        try {
            // An empty or never-written preference reads as "[]", which gives an empty list.
            JSONArray array = new JSONArray(prefs().getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject j = array.getJSONObject(i);
                // orderId, createTime, requestCount and money are required, and a missing one
                // throws. The product and payment fields use optString, so missing ones come back
                // as "".
                orders.add(new Order(j.getString("orderId"), j.getLong("createTime"), j.getInt("requestCount"),
                        (float) j.getDouble("money"), j.optString("productId"), j.optString("productName"),
                        j.optString("payType"), j.optString("productType")));
            }
        } catch (JSONException e) {
            // A malformed entry stops the parse, and the entries read before it are returned. The
            // next save then writes only those entries.
            e.printStackTrace();
        }
        return orders;
    }

    private static void save(List<Order> orders) {
        JSONArray array = new JSONArray();
        try {
            for (Order o : orders) {
                array.put(new JSONObject()
                        .put("orderId", o.orderId)
                        .put("createTime", o.createTime)
                        .put("requestCount", o.requestCount)
                        .put("money", (double) o.money)
                        .put("productId", o.productId)
                        .put("productName", o.productName)
                        .put("payType", o.payType)
                        .put("productType", o.productType));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // commit() writes before returning, unlike apply(), so the change is on disk even if the
        // process ends right after. Its boolean result is not checked.
        prefs().edit().putString(KEY, array.toString()).commit();
    }
}
