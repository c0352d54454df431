/*
 * Holds immutable HTTP settings that are gathered through Builder setters and fixed by build().
 * The defaults are 10000 ms for both timeouts, no retries, and an OkHttpNetworkExecutor when no
 * executor was set. HttpExecutorFactory builds one with a null context when none has been
 * configured, and the Builder accepts that.
 */
package com.milero.sdk.download;

import android.content.Context;

import com.milero.sdk.cache.CacheEntry;
import com.milero.sdk.network.NetworkProvider;
import com.milero.sdk.util.Store;

/**
 * The HTTP configuration, made with {@link #builder(Context)}.
 */
public class HttpConfig {
    private final Context context;
    private final int connectTimeout;
    private final int readTimeout;
    private final int retryCount;
    private final Store<CacheEntry> cache;
    private final NetworkProvider networkProvider;
    private final Executor executor;

    private HttpConfig(Builder b) {
        context = b.context;
        connectTimeout = b.connectTimeout;
        readTimeout = b.readTimeout;
        retryCount = b.retryCount;
        cache = b.cache;
        networkProvider = b.networkProvider;
        // The default executor is made here, so each config built without setExecutor gets its own
        // OkHttpNetworkExecutor.
        executor = b.executor != null ? b.executor : new OkHttpNetworkExecutor();
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    /** How many more times a request is tried after a transport failure. */
    public int getRetryCount() {
        return retryCount;
    }

    /** The executor that does the network work. */
    public Executor getExecutor() {
        return executor;
    }

    public static class Builder {
        private final Context context;
        /**
         * Timeouts are in milliseconds, 10 seconds each by default. The setters do not check the
         * values they are given.
         */
        private int connectTimeout = 10000;
        private int readTimeout = 10000;
        /**
         * Starts at 0, so a transport failure is not retried unless setRetryCount raises it.
         */
        private int retryCount;
        private Store<CacheEntry> cache;
        private NetworkProvider networkProvider;
        private Executor executor;

        Builder(Context context) {
            // Keeps only the application context, and stays null when given null.
            this.context = context == null ? null : context.getApplicationContext();
        }

        /**
         * Each setter returns this so calls can be chained before build().
         */
        public Builder setConnectTimeout(int millis) {
            connectTimeout = millis;
            return this;
        }

        public Builder setReadTimeout(int millis) {
            readTimeout = millis;
            return this;
        }

        public Builder setCache(Store<CacheEntry> cache) {
            this.cache = cache;
            return this;
        }

        public Builder setNetworkProvider(NetworkProvider networkProvider) {
            this.networkProvider = networkProvider;
            return this;
        }

        public Builder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        /**
         * Copies the builder's current values. Changing the builder afterwards does not affect a
         * config already built.
         */
        public HttpConfig build() {
            return new HttpConfig(this);
        }
    }
}
