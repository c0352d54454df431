package com.milero.sdk.download;

public enum HttpMethod {
    GET, POST, HEAD;

    /** Whether the request carries its params as a body. */
    public boolean allowsBody() {
        return this == POST;
    }
}
