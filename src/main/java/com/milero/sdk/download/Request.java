/*
 * Holds a request's fixed url and method, plus headers, parameters, a tag and two timeouts that
 * start at 10000 and can be changed. BaseRequest extends it to decode responses.
 * HttpExecutor.perform overwrites both timeouts from its HttpConfig before each send. buildQuery
 * flattens the parameters into a query string.
 */
package com.milero.sdk.download;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * An HTTP request: url, method, headers, params and a tag.
 */
public abstract class Request<T> {
    private final String url;
    private final HttpMethod method;
    private final HeaderMap headers = new HeaderMap();
    /**
     * A key can hold several values, which getValues returns; buildQuery emits one pair for each
     * of them.
     */
    private final NormalizedKeyMap params = new NormalizedKeyMap();
    private Object tag;
    /**
     * HttpExecutor.perform replaces both defaults with values from its config, so they matter only
     * when a request is sent some other way.
     */
    private int connectTimeout = 10000;
    private int readTimeout = 10000;

    public Request(String url, HttpMethod method) {
        this.url = url;
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public HttpMethod getRequestMethod() {
        return method;
    }

    public void setHeader(String key, String value) {
        headers.set(key, value);
    }

    public HeaderMap getHeaders() {
        return headers;
    }

    /**
     * Copies each entry in through set, so keys already present but absent from the given map stay
     * untouched.
     */
    public void setParams(Map<String, ?> params) {
        for (Map.Entry<String, ?> e : params.entrySet()) {
            this.params.set(e.getKey(), e.getValue());
        }
    }

    public NormalizedKeyMap getParams() {
        return params;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /** The params as {@code k=v&...}, URL-encoded in UTF-8, in insertion order. */
    public String buildQuery() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (String key : params.keySet()) {
            List<Object> values = params.getValues(key);
            for (Object value : values) {
                // The separator goes only before the second and later pairs, so an empty map gives
                // "".
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Each value of a key becomes its own pair: key "id" with values 1 and 2 gives
                // "id=1&id=2". A null value becomes the text "null" through String.valueOf.
                sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
