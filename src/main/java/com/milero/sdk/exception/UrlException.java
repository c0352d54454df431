package com.milero.sdk.exception;

/**
 * The URL is malformed or its protocol unsupported.
 */
public class UrlException extends RequestException {
    public UrlException(Throwable cause) {
        super(cause);
    }
}
