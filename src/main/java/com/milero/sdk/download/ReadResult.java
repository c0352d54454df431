package com.milero.sdk.download;

import com.milero.sdk.io.IoUtils;

import java.io.Closeable;
import java.io.InputStream;

/**
 * Read result holder
 */
public class ReadResult implements Closeable {
    /**
     * Fields are public and the getters return them unchanged.
     */
    public Exception error;
    public Response source;
    public HeaderMap headers;
    public InputStream stream;

    /**
     * Constructor
     *
     * @param source Instance of {@link Response}
     * @param headers Associated {@link HeaderMap}
     * @param stream An {@link InputStream} instance or <code>null</code>
     * @param error  Error caused during read operation
     */
    public ReadResult(Response source, HeaderMap headers, InputStream stream, Exception error) {
        this.source = source;
        this.headers = headers;
        this.stream = stream;
        this.error = error;
    }

    /**
     * Get the error, if any
     */
    public Exception getError() {
        return error;
    }

    /**
     * Close and release the source and stream quietly
     */
    @Override
    public void close() {
        // The stream is closed before its source. Both are closed quietly, so close does not throw
        // from either.
        IoUtils.closeQuietly(stream);
        IoUtils.closeQuietly(source);
    }

    /**
     * Get {@link HeaderMap} instance associated with this object
     */
    public HeaderMap getHeaders() {
        // May be null if no headers were given.
        return headers;
    }

    /**
     * Get the {@link InputStream} object
     */
    public InputStream getStream() {
        return stream;
    }
}
