package com.xiaomi.jr.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Digests as lower-case hex text.
 */
public class HashUtils {

    /**
     * SHA-1 of the text.
     */
    public static String hash(String text) {
        return digest(text, "SHA-1");
    }

    public static String md5(String text) {
        return digest(text, "MD5");
    }

    private static String digest(String text, String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            // Text is encoded as UTF-8 first, so the same string gives the same digest on every
            // device whatever its default charset.
            return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // Any failure, a null text included, gives null rather than throwing.
            return null;
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte gives exactly two digits, so 0x0a prints "0a" and a 20-byte SHA-1 gives 40
            // characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
