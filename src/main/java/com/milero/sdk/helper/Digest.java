package com.milero.sdk.helper;

import com.milero.sdk.util.Crypto;

public class Digest {
    /**
     * Lower-case hex MD5 of the text.
     */
    public static String hash(String text) {
        return Crypto.hash(text);
    }
}
