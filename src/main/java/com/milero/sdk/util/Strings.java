package com.milero.sdk.util;

import java.util.Locale;

public final class Strings {
    private Strings() {
    }

    /** Whether a Content-Encoding value names gzip; null-safe. */
    public static boolean isGzipEncoding(String contentEncoding) {
        return contentEncoding != null && contentEncoding.toLowerCase(Locale.US).contains("gzip");
    }
}
