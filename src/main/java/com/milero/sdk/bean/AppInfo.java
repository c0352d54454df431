/*
 * Mutable holder for an app's id, key, orientation flag, API version, ad id, SDK version and an
 * attached AppConfigInfo. The fields are public and are also reachable through getters and
 * setters, so both paths read and change the same state.
 */
package com.milero.sdk.bean;

public class AppInfo {
    /**
     * The constructor does not set this field, so it stays null until setAppConfigInfo is called
     * or the field is assigned directly.
     */
    public AppConfigInfo appConfigInfo;
    public String appId;
    public String appKey;
    public boolean isLanscape;
    public String apiVersion;
    public String adId;
    public String sdkVersion;

    /**
     * Takes every field except appConfigInfo. Arguments are stored as given, with no null or empty
     * checks.
     */
    public AppInfo(String appId, String appKey, boolean isLanscape, String apiVersion, String adId, String sdkVersion) {
        this.appId = appId;
        this.appKey = appKey;
        this.isLanscape = isLanscape;
        this.apiVersion = apiVersion;
        this.adId = adId;
        this.sdkVersion = sdkVersion;
    }

    public String getAdId() {
        return this.adId;
    }

    public String getApiVersion() {
        return this.apiVersion;
    }

    /**
     * Returns null when no config has been attached.
     */
    public AppConfigInfo getAppConfigInfo() {
        return this.appConfigInfo;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getAppKey() {
        return this.appKey;
    }

    public String getSdkVersion() {
        return this.sdkVersion;
    }

    /**
     * The boolean getter uses the is prefix together with the field's own spelling, isLanscape.
     */
    public boolean isLanscape() {
        return this.isLanscape;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setAppConfigInfo(AppConfigInfo appConfigInfo) {
        this.appConfigInfo = appConfigInfo;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setLanscape(boolean isLanscape) {
        this.isLanscape = isLanscape;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
