package com.milero.sdk.ui;

/**
 * Page switching in UserActivity.
 */
public interface ViewCallback {
    void close();

    void show(ViewName viewName, Object data);
}
