/*
 * Base for API calls: each request sends the header Connection: close, keeps a typed callback, is
 * tagged by its url, and on execute hands itself with what 0 to the shared RequestDispatcher,
 * which passes it to the HTTP executor.
 */
package com.milero.sdk.request;

import com.milero.sdk.download.HttpMethod;
import com.milero.sdk.net.Callback;

import java.util.Map;

/**
 * 所有接口请求的封装父类，所有接口请求都是异步操作。
 */
public class ApiRequest<T> extends JsonRequest {

    public Callback<T> callback;

    public RequestDispatcher dispatcher = RequestDispatcher.getInstance();

    public ApiRequest(String url, HttpMethod method) {
        super(url, method);
        setHeader("Connection", "close");
    }

    public ApiRequest(String url, Map<String, Object> params, HttpMethod method, Callback<T> callback) {
        this(url, method);
        addCommonParams(params);
        setParams(params);
        this.callback = callback;
        // The url is only a default tag; ApiSender.sendRequest replaces it after construction.
        setTag(url);//使用url来做网络请求tag
        onPreExecute();
        onParamsReady(params);
    }

    public final void addCommonParams(Map<String, Object> params) {
    }

    public final void onPreExecute() {
    }

    public final void onParamsReady(Map<String, Object> params) {
    }

    /**
     * 发起网络请求
     */
    public final void sendRequest() {
        dispatcher.send(0, this, callback);
    }

    public void execute() {
        sendRequest();
    }
}
