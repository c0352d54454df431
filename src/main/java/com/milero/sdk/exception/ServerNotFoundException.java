package com.milero.sdk.exception;

/**
 * The server's host could not be resolved.
 */
public class ServerNotFoundException extends RequestException {
    public ServerNotFoundException(Throwable cause) {
        super(cause);
    }
}
