package com.milero.sdk.download;

import com.milero.sdk.net.HttpExecutor;

public final class HttpExecutorFactory {
    private static SdkConfigBuilder config;

    private HttpExecutorFactory() {
    }

    public static void setConfig(SdkConfigBuilder sdkConfig) {
        config = sdkConfig;
    }

    /** An executor for the config set last (defaults when none was set). */
    public static HttpExecutor createExecutor() {
        return new HttpExecutor(config != null ? config : SdkConfigBuilder.builder(null).build());
    }
}
