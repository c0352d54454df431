package com.milero.sdk.http;

import com.milero.sdk.download.HeaderMap;
import com.milero.sdk.net.BaseRequest;

/**
 * The result of one request as its callback gets it.
 */
public class Response<T> {
    private final BaseRequest<T> request;
    private final HeaderMap headers;
    private final T result;
    private final Exception exception;

    public Response(BaseRequest<T> request, HeaderMap headers, T result, Exception exception) {
        this.request = request;
        this.headers = headers != null ? headers : new HeaderMap();
        this.result = result;
        this.exception = exception;
    }

    public T get() {
        return result;
    }

    public T getBody() {
        return get();
    }

    public T getResult() {
        return get();
    }

    public T getData() {
        return get();
    }

    public BaseRequest<T> request() {
        return request;
    }

    /** The request's tag. */
    public Object getTag() {
        return request.getTag();
    }

    /** Never null; holds the response code (0 when no response came). */
    public HeaderMap getHeaders() {
        return headers;
    }

    /** The failure, or null on success. */
    public Exception getException() {
        return exception;
    }

    @Override
    public String toString() {
        return "Response{url=" + request.getUrl() + ", code=" + headers.getResponseCode()
                + ", result=" + result + ", exception=" + exception + "}";
    }
}
