package com.milero.sdk.download;

import java.io.Closeable;
import java.io.InputStream;

/**
 * An open network exchange; closing it releases the stream and the connection.
 */
public interface Response extends Closeable {
    int getResponseCode();

    HeaderMap getHeaders();

    /** The body (or error body); may be null. */
    InputStream getStream();
}
