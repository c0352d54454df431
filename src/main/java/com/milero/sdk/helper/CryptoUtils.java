/*
 * Encrypts and decrypts text with a Crypto built anew on each call and keyed only by the package
 * name. Any failure, including text that cannot be decrypted, is rethrown as an unchecked
 * IllegalStateException.
 */
package com.milero.sdk.helper;

import com.milero.sdk.YPApp;
import com.milero.sdk.util.Crypto;

/**
 * Reversible encryption of stored passwords, keyed by the package name (stable across restarts).
 */
public class CryptoUtils {
    private static Crypto crypto() {
        return new Crypto(YPApp.getInstance().getPackageName());
    }

    public static String encrypt(String text) {
        try {
            return crypto().encrypt(text);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String text) {
        try {
            return crypto().decrypt(text);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
