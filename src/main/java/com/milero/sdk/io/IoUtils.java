/*
 * Provides stream helpers. buffer wraps an input stream at most once, closeQuietly closes any
 * Closeable and swallows errors, and readAll drains a stream into memory.
 */
package com.milero.sdk.io;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public final class IoUtils {
    private IoUtils() {
    }

    public static InputStream buffer(InputStream in) {
        // Returns a stream that is already a BufferedInputStream as is, so it is never buffered
        // twice.
        return in instanceof BufferedInputStream ? in : new BufferedInputStream(in);
    }

    /** Closes without throwing; null-safe. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Catches Exception, not only IOException, so runtime errors thrown by close are
            // swallowed too.
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    /** Reads the stream to its end; a null stream gives an empty array. */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            int n;
            // Copies 4096 bytes at a time and keeps the whole body in memory. The stream is left
            // open for the caller to close.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }
}
