package com.milero.sdk.exception;

/**
 * A request failed; subclasses tell why.
 */
public class RequestException extends Exception {
    public RequestException(Throwable cause) {
        super(cause);
    }
}
