package com.milero.sdk.network;

import android.content.Context;

/**
 * Network state source for the HTTP config. The SDK's only configuration disables it.
 */
public class NetworkProvider {
    private final Context context;
    private boolean enabled = true;

    public NetworkProvider(Context context) {
        this.context = context;
    }

    public NetworkProvider setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }
}
