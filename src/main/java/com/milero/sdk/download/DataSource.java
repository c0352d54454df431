package com.milero.sdk.download;

import java.io.OutputStream;

/**
 * A byte source with a length, a name and a MIME type.
 */
public interface DataSource {

    /**
     * Get the data's length
     */
    public abstract long getLength();

    /**
     * Writes the whole content to os and leaves os open.
     */
    public abstract void writeTo(OutputStream os);

    /**
     * Get the file name of the data
     */
    public abstract String getName();

    /**
     * Get the MIME type of the data
     */
    public abstract String getMimeType();


}
