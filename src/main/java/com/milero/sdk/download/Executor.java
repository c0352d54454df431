package com.milero.sdk.download;

/**
 * Performs a request over the network and returns the open exchange.
 */
public interface Executor {
    Response execute(Request<?> request) throws Exception;
}
