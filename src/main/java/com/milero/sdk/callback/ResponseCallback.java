package com.milero.sdk.callback;

import com.milero.sdk.http.Response;

/**
 * 封装一些通用操作，框架以接口方式回调结果，在
 * {@link ResponseHandler#onSucceed(int, Response)}、
 * {@link ResponseHandler#onFailed(int, Response)}中回调。
 */
public interface ResponseCallback<T> {
    /**
     * Receives results after ResponseHandler has filtered status codes and expired sessions.
     */
    void onSucceed(int what, final Response<T> response);
    void onFailed(int what, final Response<T> response);
}
