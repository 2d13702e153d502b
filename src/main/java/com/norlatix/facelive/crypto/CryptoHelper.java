package com.norlatix.facelive.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the face images and identity fields sent to the certify host: a symmetric cipher
 * ("AES" when none is named) keyed with the given key, padded or cut to 16 bytes, and the result
 * in Base64. An empty string means the encryption failed.
 */
public class CryptoHelper {
    private static final int KEY_BYTES = 16;

    private CryptoHelper() {}

    public static String generateKey() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, KEY_BYTES);
    }

    public static String encrypt(String algorithm, String content, String key) {
        return content == null ? "" : encrypt(algorithm, content.getBytes(StandardCharsets.UTF_8), key);
    }

    public static String encrypt(String algorithm, byte[] content, String key) {
        if (content == null || key == null) {
            return "";
        }
        String name = (algorithm == null || algorithm.isEmpty()) ? "AES" : algorithm;
        try {
            byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), KEY_BYTES);
            Cipher cipher = Cipher.getInstance(name);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, name));
            return Base64Utils.encode(cipher.doFinal(content));
        } catch (Exception e) {
            return "";
        }
    }
}
