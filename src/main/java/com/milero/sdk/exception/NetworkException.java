package com.milero.sdk.exception;

/**
 * No network connection or the connection failed.
 */
public class NetworkException extends RequestException {
    public NetworkException(Throwable cause) {
        super(cause);
    }
}
