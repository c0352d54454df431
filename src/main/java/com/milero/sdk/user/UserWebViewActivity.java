/*
 * Shows a web page in a full-screen WebView with a back/close header and exposes a script bridge
 * named "jsContent". onCreate reads url and title from the intent built by newIntent. initViews
 * then builds the header and WebView, initWebView installs settings, page and chrome clients and
 * the bridge, and the page is loaded. onPageStarted records pageUrl, which isOwnPage compares with
 * the launch url before the bridge reads or changes stored accounts. A screenshot request from the
 * page is posted to WebViewHandler, which carries it to the main thread.
 */
package com.milero.sdk.user;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.milero.sdk.account.SessionManager;
import com.milero.sdk.cp.YPSdk;
import com.milero.sdk.helper.LogUtil;
import com.milero.sdk.helper.ResUtil;
import com.milero.sdk.helper.SdkUtils;
import com.milero.sdk.screenshot.ScreenshotUtil;
import com.milero.sdk.util.DeviceUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class UserWebViewActivity extends FragmentActivity implements View.OnClickListener {
    public String url;

    public WebView webView;

    public LinearLayout webContainer;

    public TextView titleView;

    public String title;

    public WebViewHandler handler;

    /**
     * The page the web view shows, set as each page starts; the script interface reads it.
     */
    public volatile String pageUrl;

    public static Intent newIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, UserWebViewActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets a caller holding a non-activity context start this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        return intent;
    }


    @SuppressLint("NewApi")
    public final void initViews() {
        RelativeLayout header = findViewById(ResUtil.getId(this, "strategy_layout"));
        header.setVisibility(View.VISIBLE);
        TextView back = findViewById(ResUtil.getId(this, "back"));
        back.setOnClickListener(this);
        ImageView close = findViewById(ResUtil.getId(this, "close"));
        close.setOnClickListener(this);

        titleView = findViewById(ResUtil.getId(this, "title"));
        titleView.setText(title);

        webContainer = findViewById(ResUtil.getId(this, "webviewLayout"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Constructing a WebView can throw, for example when the system WebView cannot be loaded.
        // In that case a toast is shown and webView stays null, which onBackPressed and onClick
        // check for.
        try {
            webView = new WebView(UserWebViewActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
            YPSdk.get().showToast("webview 初始化失败");
            return;
        }

        //隐藏滚动条
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webContainer.addView(webView, params);
        initWebView();
        // Settings, clients and the bridge are installed before loadUrl so the first page already
        // sees them.
        webView.loadUrl(url);
    }

    public final void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)  this.getSystemService(INPUT_METHOD_SERVICE);
        // Uses the WebView's window token, so it needs webView to be non-null.
        inputMethodManager.hideSoftInputFromWindow(this.webView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
    public final void initWebView() {
        // JavaScript must stay enabled for the jsContent bridge to be callable from the page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
        // The database and app-cache paths both point to a webcache folder under the app's private
        // files directory, while the app cache itself stays off.
        String webCacheDirPath = this.getFilesDir().getAbsolutePath() + "/webcache";
        Log.e(TAG, "cacheDirPath=" + webCacheDirPath);
        webView.getSettings().setDatabasePath(webCacheDirPath);
        webView.getSettings().setAppCachePath(webCacheDirPath);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setUseWideViewPort(true);

        webView.setVisibility(View.VISIBLE);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e(TAG, "onPageStarted");
                // Written on the UI thread at each page start and read later by bridge methods on
                // another thread, which is why the field is volatile.
                pageUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A failed load hides the whole WebView instead of showing an error page.
                webView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                Log.i(TAG, "onLoadResource url=" + url);
                super.onLoadResource(view, url);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Any url not starting with "http" (a test that also covers "https"), such as a
                // custom app scheme, is handed to the system as a browsable ACTION_VIEW intent.
                // Returning null lets the WebView continue loading as usual.
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    startActivityForResult(intent, 100);
                    return null;
                } else {
                    return super.shouldInterceptRequest(view, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded in this same WebView instead of an outside browser.
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.e(TAG, "onJsAlert " + message);
                // An alert becomes a short toast and is confirmed at once, so the page's script
                // continues without a dialog.
                Toast.makeText(UserWebViewActivity.this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Log.e(TAG, "onJsConfirm " + message);

                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                Log.e(TAG, "onJsPrompt " + url);
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Pages with an empty title keep the one passed in the intent; any other title
                // replaces it.
                if (!title.isEmpty()) {
                    titleView.setText(title);
                }
            }
        });

        // Methods marked with JavascriptInterface are callable from page script as
        // jsContent.name(...) and run on a background thread, not the UI thread.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void closeWebview() {
                hideKeyboard();
                finish();
            }

            @JavascriptInterface
            public void resetPasswordSuccess(String account, String pwd) {
                // Stored passwords are cleared only when the calling page shares the launch url's
                // scheme and authority.
                if (isOwnPage()) {
                    SessionManager.getInstance().clearPassword(account, pwd);
                }
            }

            @JavascriptInterface
            public String IDFAForWeb() {
                return DeviceUtil.getSystemId(UserWebViewActivity.this);
            }

            @JavascriptInterface
            public String onceAccount() {
                // Other origins get an empty JSON array. For the own origin, every stored record
                // gains a "gamename" entry holding the app name before the list is serialized with
                // fastjson.
                if (!isOwnPage()) {
                    return "[]";
                }
                List<Map<String, String>> records = SessionManager.getInstance().getRecords();

                for (Map record : records) {
                    record.put("gamename", SdkUtils.getAppName(UserWebViewActivity.this));
                }
                LogUtil.logDetail("-------" + records.size());

                return JSON.toJSONString(records);
            }

            @JavascriptInterface
            public String getAppID() {
                // Returns null when the SDK has no app info yet.
                return YPSdk.get().getAppInfo() == null ? null : YPSdk.get().getAppInfo().getAppId();
            }

            @JavascriptInterface
            public void screenCut() {
                // Posts message 0 to the handler instead of taking the screenshot on the bridge's
                // background thread.
                handler.sendEmptyMessage(0);
            }

        }, "jsContent");
    }

    /**
     * Only pages of the origin this screen was opened with may read or change stored accounts.
     */
    public final boolean isOwnPage() {
        // Compares the scheme and authority (host with any port and user info) of the current page
        // with the launch url, so a page on the same host but another port, or on http instead of
        // https, does not match. Before any page has started, pageUrl is null and String.valueOf
        // turns it into the text "null", which has no scheme, so the check fails for an http or
        // https launch url.
        Uri page = Uri.parse(String.valueOf(pageUrl));
        Uri own = Uri.parse(url);
        return TextUtils.equals(page.getScheme(), own.getScheme()) && TextUtils.equals(page.getAuthority(), own.getAuthority());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 实体返回键点击事件
     */
    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and closes the screen only when there is none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, including ids other than back and close, which
        // return without finishing.
        hideKeyboard();
        if (v.getId() == ResUtil.getId(this, "back")) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return;
            }
        } else if (v.getId() != ResUtil.getId(this, "close")) {
            return;
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to precede setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtil.getLayoutId(this, "ppa_login_webview_acticity"));
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");

        initViews();

        // Made here on the main thread, so its messages are handled on the main looper.
        handler = new WebViewHandler(UserWebViewActivity.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Log tag shared by the clients defined above.
     */
    public static final String TAG = UserWebViewActivity.class.getSimpleName();

    public static class WebViewHandler extends Handler {

        public WeakReference<UserWebViewActivity> activityReference;

        public WebViewHandler(UserWebViewActivity activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message, whatever its what value, triggers a screenshot. The weak reference lets
            // the activity be collected while a message is pending, and in that case get() passes
            // null.
            ScreenshotUtil.saveScreenshotWithPermission(activityReference.get());
        }
    }
}
