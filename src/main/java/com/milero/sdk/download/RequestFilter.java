/*
 * Extension hook that can check a header map and return a replacement request.
 */
package com.milero.sdk.download;

/**
 * 请求过滤器(扩展)
 */
public interface RequestFilter {
    /**
     * 是否接受该headerMap
     */
    boolean accepts(HeaderMap headMap);
    Request<?> apply(Request<?> request, HeaderMap headMap);
}
