package com.milero.sdk.exception;

/**
 * The request timed out.
 */
public class RequestTimeoutException extends RequestException {
    public RequestTimeoutException(Throwable cause) {
        super(cause);
    }
}
