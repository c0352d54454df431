/*
 * Process-wide dispatcher that lazily creates one HttpExecutor from HttpExecutorFactory and
 * forwards every request, with its what code and callback, to it.
 */
package com.milero.sdk.request;

import com.milero.sdk.YPApp;
import com.milero.sdk.download.HttpExecutorFactory;
import com.milero.sdk.net.BaseRequest;
import com.milero.sdk.net.Callback;
import com.milero.sdk.net.HttpExecutor;

/**
 * 请求分发器
 */
public class RequestDispatcher {

    public static volatile RequestDispatcher instance;
    public HttpExecutor executor;

    public RequestDispatcher() {
        YPApp.getInstance();
        executor = getExecutor();
    }

    /**
     * Double-checked locking: the volatile field lets threads skip the lock once the instance
     * exists, and the second null check stops two racing threads from both creating one.
     */
    public static RequestDispatcher getInstance() {
        if (instance == null) {
            synchronized (RequestDispatcher.class) {
                if (instance == null) {
                    instance = new RequestDispatcher();
                }
            }
        }
        return instance;
    }

    public HttpExecutor getExecutor() {
        if (executor == null) {
            executor = HttpExecutorFactory.createExecutor();
        }
        return executor;
    }

    /**
     * 发送请求并发起回调
     */
    public <T> void send(int what, BaseRequest<T> request, Callback callback){
        // A null request is dropped silently and its callback is never invoked.
        if (request == null) return;
        getExecutor().send(what, request, callback);

    }
}
