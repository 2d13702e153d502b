package com.android.jalvirex.framework.util;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtil {
    /**
     * With PKCS#1 v1.5 padding, the input may be at most the key size in bytes minus 11.
     */
    public static final String PKCS1Padding = "RSA/ECB/PKCS1Padding";

    /** 以 X.509 编码的公钥加密 */
    public static byte[] encrypt(byte[] publicKey, byte[] data, String transformation) throws Exception {
        // publicKey must be DER-encoded X.509 SubjectPublicKeyInfo; other encodings throw
        // InvalidKeySpecException.
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
        return encrypt(key, data, transformation);
    }

    public static byte[] encrypt(PublicKey key, byte[] data, String transformation) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
