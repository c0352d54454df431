package com.milero.sdk.bean;

import java.util.Map;

/**
 * The SDK's remote config map (the "data" of conf.php).
 */
public class AppConfigInfo {
    private Map<String, Object> config;

    public Map<String, Object> getConfig() {
        return config;
    }

    public void setConfig(Map<String, Object> config) {
        this.config = config;
    }
}
