/*
 * Application subclass that, when the process starts, records itself as a static singleton. It
 * then configures the shared HTTP executor, initialises JLibrary, applies the dialog theme and
 * initialises MutilSdk. _instance is set before any other step, so getInstance() already returns
 * this object to anything those later steps call.
 */
package com.milero.sdk;

import android.app.Application;

import com.bun.miitmdid.core.JLibrary;
import com.milero.sdk.cache.LockedCache;
import com.milero.sdk.config.DialogStyle;
import com.milero.sdk.download.DebugConfig;
import com.milero.sdk.download.OkHttpNetworkExecutor;
import com.milero.sdk.download.HttpExecutorFactory;
import com.milero.sdk.download.HttpConfig;
import com.milero.sdk.network.NetworkProvider;
import com.milero.sdk.helper.SdkUtils;
import com.yp.mutil.MutilSdk;

public class YPApp extends Application {
    /**
     * Null until onCreate assigns it.
     */
    public static YPApp _instance;
    public static String moaid = "";

    public static YPApp getInstance() {
        return _instance;
    }

    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        _instance = this;
        DebugConfig.setDebug(false);
        // Connect and read timeouts are both 20000. The cache and network provider are built
        // disabled, the OkHttp executor is used, and failed requests are retried 3 times.
        HttpExecutorFactory.setConfig(HttpConfig.builder(this).setConnectTimeout(20000).setReadTimeout(20000).setCache(new LockedCache(this).setEnabled(false)).setNetworkProvider(new NetworkProvider(this).setEnabled(false)).setExecutor(new OkHttpNetworkExecutor()).setRetryCount(3).build());
        // An Exception from InitEntry is printed and swallowed, so the theme and MutilSdk setup
        // still run.
        try {
            JLibrary.InitEntry(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DialogStyle.applyTheme(this);
        MutilSdk.get().initApp(this, SdkUtils.isAvailable());
    }
}
