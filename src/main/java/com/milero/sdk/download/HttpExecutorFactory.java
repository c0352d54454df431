package com.milero.sdk.download;

import com.milero.sdk.net.HttpExecutor;

public final class HttpExecutorFactory {
    private static HttpConfig config;

    private HttpExecutorFactory() {
    }

    public static void setConfig(HttpConfig httpConfig) {
        config = httpConfig;
    }

    /** An executor for the config set last (defaults when none was set). */
    public static HttpExecutor createExecutor() {
        return new HttpExecutor(config != null ? config : HttpConfig.builder(null).build());
    }
}
