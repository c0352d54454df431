/*
 * Shows a pay screen for the one Payinfo passed in the intent. The pay button posts a signed order
 * request to the pay host. A good reply caches the order in OrderCache and tells the game's
 * listener that the order was made and whether it is paid. It then asks the SDK handler for the
 * order check and closes the screen. An error reply reports a failure and shows the server's
 * message. The close button and the back key report a cancel with the game's order id. The payinfo
 * extra must be set, because onCreate reads it at once.
 */
package com.milero.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.account.SessionManager;
import com.milero.sdk.callback.ResponseCallback;
import com.milero.sdk.config.UrlConfig;
import com.milero.sdk.cp.Payinfo;
import com.milero.sdk.cp.YPCode;
import com.milero.sdk.cp.YPSdk;
import com.milero.sdk.db.OrderCache;
import com.milero.sdk.helper.ResUtil;
import com.milero.sdk.http.Response;
import com.milero.sdk.params.CommonParams;
import com.milero.sdk.request.ApiSender;
import com.milero.sdk.ui.ThrottledClickListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Pay screen: opens the order on the pay host, caches it for the order check and reports the
 * result to the game's listener.
 */
public class PayActivity extends FragmentActivity {
    public Payinfo payinfo;

    /**
     * Payinfo goes in as a Parcelable extra under payinfo, the key that onCreate reads back.
     */
    public static Intent createIntent(Activity activity, Payinfo payinfo) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("payinfo", payinfo);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtil.getLayout(this, "ppa_pay_activity"));
        // A touch outside does not close the screen, so the user can leave without paying only
        // through the close button or the back key. Both of these report a cancel.
        setFinishOnTouchOutside(false);
        payinfo = getIntent().getParcelableExtra("payinfo");

        ((TextView) findViewById(ResUtil.getId(this, "pay_product_name"))).setText(payinfo.getProductName());
        ((TextView) findViewById(ResUtil.getId(this, "pay_amount"))).setText(payinfo.getAmount() + "元");
        // ThrottledClickListener drops a second tap within 400 ms, so a double tap sends one order
        // request.
        findViewById(ResUtil.getId(this, "pay_button")).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onViewClick(View v) {
                pay();
            }
        });
        findViewById(ResUtil.getId(this, "pay_close")).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onViewClick(View v) {
                cancel();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back goes through cancel instead of the default finish, so the listener hears of it.
        cancel();
    }

    public void cancel() {
        YPSdk.get().getYPSdkListener().onPay(YPCode.CODE_CANCEL, payinfo.getCpOrderId());
        finish();
    }

    public void pay() {
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", YPSdk.get().getAppInfo().getAppId());
        params.put("user_id", SessionManager.getInstance().getUserId());
        params.put("cp_order_id", payinfo.getCpOrderId());
        params.put("amount", payinfo.getAmount());
        params.put("product_id", payinfo.getProductId());
        params.put("product_name", payinfo.getProductName());
        params.put("server_id", payinfo.getServerId());
        params.put("server_name", payinfo.getServerName());
        params.put("role_id", payinfo.getRoleId());
        params.put("role_name", payinfo.getRoleName());
        params.put("role_level", payinfo.getRoleLevel());
        params.put("extend", payinfo.getExtend());
        // Unix seconds.
        params.put("time", System.currentTimeMillis() / 1000);
        // The sign is computed over the fields already in the map, so any new field must be put
        // before this line.
        params.put("sign", CommonParams.signParams(params));

        ApiSender.postToUrl(UrlConfig.getPayOpenUrl(), params, payinfo.getCpOrderId(), this, new ResponseCallback<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                JSONObject json = JSON.parseObject(response.getBody());
                // Any nonzero ret is a refusal. The listener gets CODE_FAIL with the server's msg,
                // and the screen stays open for another try.
                if (json.getIntValue("ret") != 0) {
                    String msg = json.getString("msg");
                    YPSdk.get().getYPSdkListener().onCreateOrder(YPCode.CODE_FAIL, msg);
                    YPSdk.get().showToast(msg);
                    return;
                }
                JSONObject data = json.getJSONObject("data");
                String orderId = data.getString("order_id");
                // The order is stored under the server's order id with the current time in
                // seconds, together with the pay and product types from the reply.
                OrderCache.getInstance().addOrder(orderId, System.currentTimeMillis() / 1000, payinfo.getAmount(),
                        payinfo.getProductId(), payinfo.getProductName(), data.getString("pay_type"), data.getString("product_type"));
                // The success callback carries the game's extend value, while the refusal path
                // carries the message.
                YPSdk.get().getYPSdkListener().onCreateOrder(YPCode.CODE_SUCCESS, payinfo.getExtend());
                // Only paid 1 gives CODE_SUCCESS. A 0 or a missing paid (getIntValue returns 0)
                // reports CODE_FAIL with the order id.
                YPSdk.get().getYPSdkListener().onPay(data.getIntValue("paid") == 1 ? YPCode.CODE_SUCCESS : YPCode.CODE_FAIL, orderId);
                // Runs only after the order is cached, so the order check can see it.
                YPSdk.get().getHandler().sendEmptyMessage(YPSdk.HANDLER_CODE_SHOW_CHECK_ORDER_IMMEDIATELY);
                finish();
            }

            @Override
            public void onFailed(int what, Response<String> response) {
            }
        });
    }
}
