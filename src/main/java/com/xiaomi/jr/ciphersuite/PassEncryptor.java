package com.xiaomi.jr.ciphersuite;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts short secrets (such as an AES key) with a server's RSA public key; keys and results
 * are Base64 text.
 */
public class PassEncryptor {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /**
     * Null until setPublicKey runs, and null again if the given key could not be loaded.
     */
    private static PublicKey sPublicKey;

    /**
     * Sets the public key of the app's personal-data service (Base64 of its X.509 form).
     */
    public static void setPublicKey(String base64Key) {
        sPublicKey = loadPublicKey(base64Key);
    }

    public static PublicKey getPublicKey() {
        return sPublicKey;
    }

    public static PublicKey loadPublicKey(String base64Key) {
        try {
            // DEFAULT decoding accepts line breaks in the key text; a malformed key yields null.
            byte[] encoded = Base64.decode(base64Key, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The text encrypted with the key; null when the key or the encryption fails.
     */
    public static String encrypt(PublicKey key, String text) {
        // PKCS#1 v1.5 padding allows at most the key size in bytes minus 11: 245 bytes with a
        // 2048-bit key; longer text fails and yields null.
        if (key == null || text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A Base64 AES key from CipherSuite is 24 characters, well inside that limit.
     */
    public static String encryptKey(PublicKey key, String aesKey) {
        return encrypt(key, aesKey);
    }
}
