/*
 * Turns a response body into a String using the charset named in the Content-Type header.
 */
package com.milero.sdk.net;

import com.milero.sdk.download.HeaderMap;

import java.nio.charset.Charset;
import java.util.Locale;

public final class ResponseDecoder {
    private ResponseDecoder() {
    }

    /** The body as text in the Content-Type's charset, UTF-8 when it names none. */
    public static String decodeBody(HeaderMap headers, byte[] body) {
        return new String(body, charset(headers.getContentType()));
    }

    private static Charset charset(String contentType) {
        if (contentType != null) {
            // Splits the header on ';' and takes the first charset parameter, matched
            // case-insensitively with quotes stripped. For example, text/html;
            // Charset="ISO-8859-1" gives ISO-8859-1.
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase(Locale.US).startsWith("charset=")) {
                    try {
                        return Charset.forName(part.substring(8).replace("\"", "").trim());
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        }
        return Charset.forName("UTF-8");
    }
}
