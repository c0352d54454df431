package com.milero.sdk.net;

import com.milero.sdk.download.HeaderMap;
import com.milero.sdk.download.HttpMethod;
import com.milero.sdk.download.Request;

/**
 * A request that turns the response body into its result.
 */
public abstract class BaseRequest<T> extends Request<T> {
    public BaseRequest(String url, HttpMethod method) {
        super(url, method);
    }

    public abstract T decode(HeaderMap headers, byte[] body) throws Exception;
}
