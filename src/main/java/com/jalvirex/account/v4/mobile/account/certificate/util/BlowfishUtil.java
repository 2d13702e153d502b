/*
 * Hex-encodes byte arrays and decrypts Blowfish ciphertext with a fixed class-level key, returning
 * the plaintext as a string.
 */
package com.jalvirex.account.v4.mobile.account.certificate.util;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish 解密
 */
public class BlowfishUtil {
    private static final String KEY = "BLOWFISH_KEY_PLACEHOLDER";
    private static final String ALGORITHM = "Blowfish";

    /**
     * bytes转十六进制
     */
    public static String bytesToHex(byte[] data) {
        // Null yields null and an empty array yields an empty string; each byte becomes two
        // lowercase hex digits, so 5 gives "05" and -1, masked to 0xff, gives "ff".
        if(data == null) return null;
        String s ="";
        for (int i = 0; i < data.length; i++) {
            if((data[i]&0xff)<0x10)
                s+="0"+Integer.toHexString(data[i]&0xff);
            else
                s+=Integer.toHexString(data[i]&0xff);
        }
        return s;
    }
    /**
     * Blowfish 解密
     */
    public static String decryptBlowfish(byte[] toBeDecryptData)
            throws GeneralSecurityException {
        // Key bytes and the returned plaintext both use the default charset, and a wrong key or
        // bad padding surfaces from doFinal as a GeneralSecurityException.
        final SecretKeySpec skeyspec = new SecretKeySpec(KEY.getBytes(),
                ALGORITHM);
        final Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, skeyspec);
        byte[] decodeData = cipher.doFinal(toBeDecryptData);
        return new String(decodeData);
    }
}
