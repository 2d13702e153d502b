/*
 * Turns a Base64 X.509 string into an RSA public key and encrypts text with it under PKCS#1 v1.5
 * padding, returning Base64. Both methods log failures and return null, so a key that fails to
 * parse makes encrypt return null as well.
 */
package com.norlatix.facelive.crypto;

import com.norlatix.common.util.WalletLogger;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtils {
    private static final String TAG = "FaceRSAUtils";

    private static final String ALGORITHM = "RSA";
    private static final String TRANSFORMATION = "RSA/None/PKCS1Padding";

    private RsaUtils() {}

    public static PublicKey parsePublicKey(String key) {
        PublicKey publicKey = null;
        try {
            byte[] pk = Base64Utils.decode(key);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pk);
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
            publicKey = keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
            WalletLogger.debug(TAG, "get public key failed", e);
        }
        return publicKey;
    }

    public static String encrypt(PublicKey publicKey,String content) {
        String encryptStr = null;
        try{
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);// 使用此公钥只能加密不能用此公钥解密

            // PKCS#1 padding limits the input to the key size in bytes minus 11, for example 245
            // bytes for a 2048-bit key, and longer text makes doFinal throw. getBytes uses the
            // platform charset, which is UTF-8 on Android.
            encryptStr = Base64Utils.encode(cipher.doFinal(content.getBytes()));
        }catch (Exception e){
            WalletLogger.debug(TAG,"encrypt failed",e);
        }
        return encryptStr;
    }
}
