package com.xiaomi.jr.ciphersuite;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption with keys given as Base64 text; results of the text forms are Base64 too.
 */
public class CipherSuite {
    private static final String DEFAULT_TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * A new random 128-bit AES key, as Base64 text.
     */
    public static String generateAesKey() {
        // 16 bytes make a 128-bit key; Base64 without line breaks gives 24 characters.
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return Base64.encodeToString(key, Base64.NO_WRAP);
    }

    public static String generateKey() {
        return generateAesKey();
    }

    /**
     * Returns raw bytes, unlike the text overloads; null on any failure.
     */
    public static byte[] encrypt(byte[] data, String key) {
        return doEncrypt(DEFAULT_TRANSFORMATION, data, key);
    }

    public static String encrypt(String transformation, byte[] data, String key) {
        byte[] encrypted = doEncrypt(transformation, data, key);
        return encrypted != null ? Base64.encodeToString(encrypted, Base64.NO_WRAP) : null;
    }

    /**
     * Text is encrypted as UTF-8; a null text gives null.
     */
    public static String encrypt(String transformation, String data, String key) {
        return data != null ? encrypt(transformation, data.getBytes(StandardCharsets.UTF_8), key) : null;
    }

    /**
     * Any failure, such as a key that isn't Base64 or isn't 16, 24 or 32 bytes long, yields null
     * rather than an exception.
     */
    private static byte[] doEncrypt(String transformation, byte[] data, String key) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
