package com.milero.sdk.net;

import com.milero.sdk.http.Response;

/**
 * Hears one request on the main thread: showLoading, then onSucceed or onFailed, then hideLoading.
 */
public interface Callback<T> {
    void showLoading(int what);

    void hideLoading(int what);

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);
}
