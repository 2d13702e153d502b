package com.norlatix.common.data;

import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encoding, hashing and the symmetric encryption of request parameters.
 */
public final class CryptoUtils {
    private static final String TAG = "CryptoUtils";
    private static final String HASH_ALGORITHM = "SHA-1";
    private static final String CIPHER = "AES/ECB/PKCS5Padding";

    private CryptoUtils() {
    }

    /**
     * NO_WRAP keeps the output on one line, so it can go into a query or form value without line
     * breaks.
     */
    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String encodeToString(byte[] bytes) {
        return encode(bytes);
    }

    /** A form of the text that is safe in file and preference names. */
    public static String encode(String text) {
        // URL_SAFE writes '-' and '_' in place of '+' and '/', and NO_PADDING drops '=', so no
        // path separator appears.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static byte[] decode(String text) {
        // Reads the standard alphabet that encode(byte[]) writes; bad input throws
        // IllegalArgumentException.
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static byte[] hashBytes(String source) {
        // Null in gives null out; hash passes the null on.
        if (source == null) {
            return null;
        }
        try {
            return MessageDigest.getInstance(HASH_ALGORITHM).digest(source.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            Log.d(TAG, "no digest", e);
            return null;
        }
    }

    /** The lower-case hex digest of the text. */
    public static String hash(String source) {
        byte[] bytes = hashBytes(source);
        if (bytes == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The & 0xff turns a negative byte into 0..255, so each byte gives exactly two digits;
            // a SHA-1 digest gives 40.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    public static String digest(String source) {
        return hash(source);
    }

    public static String getFileKey(File file) {
        return hash(file.getAbsolutePath());
    }

    private static SecretKeySpec key(String securityKey) {
        // The UTF-8 bytes are cut or zero-padded to 16, an AES-128 key: a 20-byte key loses its
        // last 4 bytes, and a 5-byte one gains 11 zero bytes.
        byte[] bytes = Arrays.copyOf(securityKey.getBytes(StandardCharsets.UTF_8), 16);
        return new SecretKeySpec(bytes, "AES");
    }

    /** @return the Base64 of the value encrypted with the key, or null when that fails */
    public static String encrypt(String value, String securityKey) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, key(securityKey));
            return encode(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            Log.d(TAG, "encrypt failed", e);
            return null;
        }
    }

    /** @return the text that encrypt made, or null when it can't be read */
    public static String decrypt(String src, String securityKey) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, key(securityKey));
            return new String(cipher.doFinal(decode(src)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.d(TAG, "decrypt failed", e);
            return null;
        }
    }
}
