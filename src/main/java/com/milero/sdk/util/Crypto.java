/*
 * Wraps AES in CBC mode with PKCS5 padding behind a key made from a text, plus a hex MD5 helper.
 * The constructor hashes the key text with SHA-256 and keeps the first 16 bytes, so the key is
 * AES-128. Each encrypt draws a fresh IV and puts it in front of the cipher text, and decrypt
 * splits it back off.
 */
package com.milero.sdk.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a key derived from a text, and a hex MD5 hash.
 */
public class Crypto {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final SecretKeySpec key;

    public Crypto(String key) {
        // Keeping 16 of the 32 digest bytes gives an AES-128 key.
        this.key = new SecretKeySpec(Arrays.copyOf(digest("SHA-256", key), 16), "AES");
    }

    /** Hex MD5 of the text. */
    public static String hash(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest("MD5", text)) {
            // The mask makes negative bytes print as two hex digits, e.g. byte -1 gives ff. The 16
            // MD5 bytes give 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** Base64 of a random IV followed by the AES/CBC cipher text. */
    public String encrypt(String text) throws BadPaddingException, IllegalBlockSizeException {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] body = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(text.getBytes(UTF8));
        // The layout is 16 IV bytes, then the cipher text. For example, a 5-byte text pads to one
        // 16-byte block, so 32 bytes are Base64-encoded.
        byte[] out = new byte[16 + body.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(body, 0, out, 16, body.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decrypt(String text) throws BadPaddingException, IllegalBlockSizeException {
        byte[] in = Base64.decode(text, Base64.NO_WRAP);
        // Input under 16 bytes cannot even hold the IV.
        if (in.length < 16) {
            throw new IllegalBlockSizeException("Too short");
        }
        byte[] plain = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(in, 16)).doFinal(in, 16, in.length - 16);
        return new String(plain, UTF8);
    }

    private Cipher cipher(int mode, byte[] iv) {
        try {
            // A new Cipher on each call means no instance is shared between calls or threads.
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(mode, key, new IvParameterSpec(iv));
            return c;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] digest(String algorithm, String text) {
        try {
            // String.valueOf turns null into the text null, so a null input is hashed as that
            // text. A failed algorithm lookup becomes an unchecked IllegalStateException.
            return MessageDigest.getInstance(algorithm).digest(String.valueOf(text).getBytes(UTF8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
