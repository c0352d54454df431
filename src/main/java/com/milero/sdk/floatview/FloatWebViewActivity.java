/*
 * Activity that shows a web page in a WebView created at runtime, with a title bar and back and
 * close controls. The url and title come from the intent built by newIntent; onCreate loads the
 * page and then creates an ActivityHandler on the main looper. Page scripts can call an injected
 * object named YpUtil. Its canExtract checks phone binding and identity verification in the
 * session and posts a message so the handler offers the missing step. Its jumpwx posts a text that
 * the handler copies to the clipboard before launching another app. onDestroy clears the handler
 * and tears down the WebView.
 */
package com.milero.sdk.floatview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milero.sdk.cp.YPSdk;
import com.milero.sdk.dialog.ConfirmDialog;
import com.milero.sdk.floatwindow.PersonBindDialog;
import com.milero.sdk.floatwindow.RealNameDialog;
import com.milero.sdk.account.SessionManager;
import com.milero.sdk.helper.LogUtil;
import com.milero.sdk.helper.ResUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class FloatWebViewActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * H5页面的title
     */
    public TextView titleView;

    /**
     * H5页面
     */
    public WebView webView;

    public String url;

    public String title;

    public LinearLayout webviewLayout;

    public static final String TAG = FloatWebViewActivity.class.getSimpleName();

    public Handler handler;

    public static Intent newIntent(Context packageContext, String url, String title) {
        Intent intent = new Intent(packageContext, FloatWebViewActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets callers start this activity from a non-activity Context,
        // such as an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The layout and view ids are resolved from their resource names through ResUtil.
        setContentView(ResUtil.getLayout(this, "ppa_webview_float_acticity"));

        // 取传递值
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");

        // 初始化控件
        initViews();

        // 初始化Handler
        handler = new ActivityHandler(FloatWebViewActivity.this);
    }

    /**
     * initWebView must run first, because the views and listeners below depend on the layout being
     * set.
     */
    public final void initViews() {
        initWebView();
        findViewById(ResUtil.getId(this, "strategy_layout")).setVisibility(View.VISIBLE);
        findViewById(ResUtil.getId(this, "strategy_layout_back")).setOnClickListener(this);

        titleView = findViewById(ResUtil.getId(this, "title"));
        titleView.setText(title);
        findViewById(ResUtil.getId(this, "close")).setOnClickListener(this);

        // webView stays null when construction failed in initWebView. In that case no page loads,
        // and onBackPressed, onClick and onDestroy all check for null.
        if (webView != null) {
            loadUrl(url);
        }
    }

    public void loadUrl(String url) {
        // 4.4.3 和 4.4.4 上通过脚本跳转加载
        if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
            webView.loadDataWithBaseURL("http://gw.portal.example",
                    "<script>window.location.href=" + JSONObject.quote(url) + ";</script>", "text/html", "utf-8", null);
        } else {
            Map<String, String> extraHeaders = new HashMap<String, String>();
            // On all other releases, the url is loaded directly with a Referer header that points
            // at the same fixed base.
            extraHeaders.put("Referer", "http://gw.portal.example");
            webView.loadUrl(url, extraHeaders);
        }
    }

    /**
     * 初始化webView
     */
    public final void initWebView(){
        // The WebView is built in code and added to webviewLayout to fill it.
        webviewLayout = findViewById(ResUtil.getId(this, "webviewLayout"));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        try {
            // If construction throws, the user sees a toast and the method returns before any
            // settings or interfaces are applied.
            webView = new WebView(this);
        }catch (Exception e){
            e.printStackTrace();
            YPSdk.get().showToast("webview 初始化失败");
            return;
        }

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webviewLayout.addView(webView,params);
        //关闭安全浏览
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.getSettings().setSafeBrowsingEnabled(false);
        }
        //允许运行js
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE sends every load to the network instead of the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                Log.i(TAG, "onLoadResource url="+url);
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e(TAG,"onPageStarted");
            }
            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every in-page navigation is cancelled by returning true. A url starting with
                // http, which also covers https, is loaded again through loadUrl so it takes the
                // same header or script path; any other scheme is dropped.
                if (url.startsWith("http") || url.startsWith("https")) {
                    loadUrl(url);
                }
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alerts are confirmed at once without showing a dialog, so page scripts carry on
                // without waiting.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

        });

        //注入方法
        webView.addJavascriptInterface(new Object(){

            // Page scripts call this on a WebView background thread, so it only posts message
            // codes and the handler shows dialogs on the main thread. Code 1 means no bound phone
            // and code 2 means no identity check. Binding is checked first, so a user missing both
            // sees only the phone dialog, and true comes back only when both flags equal 1.
            @JavascriptInterface
            public boolean canExtract(){
                // 需已绑定手机并完成实名认证
                if (SessionManager.getInstance().getUserInfo().getIs_bindphone() != 1){
                    // 未绑定手机
                    handler.sendEmptyMessage(1);
                    return false;
                }
                if (SessionManager.getInstance().getUserInfo().getIs_idauth() != 1){
                    handler.sendEmptyMessage(2);
                    return false;
                }
                return true;
            }

            @JavascriptInterface
            public void jumpwx(String wx){
                // Message.obtain takes a message from the pool. Code 3 carries the text in obj for
                // the handler to copy.
                Message message = Message.obtain();
                message.what = 3;
                message.obj = wx;
                handler.sendMessage(message);
            }
        },"YpUtil");
    }

    /**
     * A static nested class, so it holds only the activity passed in and no implicit outer
     * reference. Because it is bound to the main looper, dialogs and activity starts run on the UI
     * thread whichever thread posted the message.
     */
    public static class ActivityHandler extends Handler{
        public Activity activity;

        public ActivityHandler(Activity activity) {
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        /**
         * Type 1 leads to PersonBindDialog and type 2 to RealNameDialog. The right button label
         * follows the type, and any type other than 2 is labelled as binding.
         */
        public final void showDialog(String title , String content ,final int type){
            ConfirmDialog dialog = new ConfirmDialog(activity, title, content);
            dialog.setLeftText("取消");
            dialog.setLeftListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setRightText(type == 2?"前往认证":"前往绑定");
            dialog.setRightListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (type == 1 ){
                        new PersonBindDialog(activity);
                    }
                    if (type == 2){
                        new RealNameDialog(activity);
                    }
                }
            });
            dialog.show();
        }

        @Override
        public void handleMessage(Message msg) {
            // Message codes other than 1, 2 and 3 are ignored.
            if (msg.what == 1){
                // 未绑定手机
                showDialog("未绑定手机","您未绑定手机，不能提现，是否前往绑定",1);
                return;
            }

            if (msg.what == 2){
                // 未实名认证
                showDialog("未实名认证","您未实名认证，不能提现，是否前往实名认证",2);
                return;
            }

            if ( msg.what == 3 ){
                String wx = (String) msg.obj;
                // The text is copied first. The launch intent for the package named below is then
                // started, but only if that app is installed; otherwise getLaunchIntentForPackage
                // returns null and only the copy takes effect.
                copyText(activity , wx);
                PackageManager packageManager = activity.getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage("com.tencent.mm");
                if (intent != null) {
                    activity.startActivity(intent);
                }
                return;
            }
        }
    }

    /**
     * Puts the text on the system clipboard as plain text under a fixed label, replacing the
     * current clip.
     */
    public static void copyToClipboard(Activity activity, String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE); //获取剪贴板管理器
        ClipData clip = ClipData.newPlainText("拷贝微信公众号", text);
        clipboard.setPrimaryClip(clip);
    }

    public static void copyText(Activity activity ,String text){
        copyToClipboard(activity, text);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first and closes the activity only when there is
        // nothing left to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name on every click. Both the back layout and the close button
        // finish the activity.
        if (v.getId() == ResUtil.getId(this, "strategy_layout_back")) {
            finish();
        } else if (v.getId() == ResUtil.getId(this, "refresh")) {
            if (null != webView) {
                webView.reload();
            }
        } else if (v.getId() == ResUtil.getId(this, "close")) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.debug("float web activity finish");
        handler = null;
        if (webView != null) {
            // The WebView is detached from its parent before destroy, so it is out of the view
            // tree when its resources are released.
            webviewLayout.removeView(webView);
            webView.destroy();
        }
    }

    /**
     * Static accessor for the handler field. It returns null once onDestroy has run.
     */
    public static Handler getHandler(FloatWebViewActivity activity){
        return activity.handler;
    }

    public static String getTag(){
        return TAG;
    }
}
