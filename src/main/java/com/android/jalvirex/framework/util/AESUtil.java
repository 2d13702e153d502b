/*
 * Wraps the JCE AES cipher for byte arrays and for Base64 string forms. Each call builds a new
 * SecretKeySpec through toKey and a new Cipher, so the only shared state is the two transformation
 * names set at class load. creatAESEncryptFile chains these pieces: it reads an asset, encrypts it
 * with Constant.AES_KEY, writes it to internal storage and decrypts it back.
 */
package com.android.jalvirex.framework.util;

import com.android.thinkive.framework.util.Constant;

import android.content.Context;
import android.util.Base64;

import com.android.thinkive.framework.JalvirexInitializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密解密工具类
 */
public class AESUtil {

    public static final String KEY_ALGORITHM = "AES";

    // 加密模式/填充模式
    public static String CIPHER_ALGORITHM = "AES/ECB/PKCS7Padding";

    public static String CIPHER_ALGORITHM_NO_PADDING = "";

    static {
        CIPHER_ALGORITHM = "AE" + "S/EC" + "B/PKCS7" + "Padding";
        CIPHER_ALGORITHM_NO_PADDING = "AE" + "S/EC" + "B/No" + "Padding";
    }

    /**
     * Returns the plain asset bytes, not the ciphertext, which goes only to a file of the same
     * name under the app files directory. The final decrypt discards its result, so it matters
     * only by throwing when the written bytes fail to decrypt with the same key.
     */
    public static byte[] creatAESEncryptFile(Context context, String fileName) throws Exception {
        InputStream is = context.getAssets().open(fileName);
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = is.read(buffer)) != -1) {
            baos.write(buffer, 0, bytesRead);
        }
        is.close();
        baos.close();
        byte[] encrypted = baos.toByteArray();
        byte[] encryptedKey = encrypt(encrypted, Constant.AES_KEY.getBytes());
        String assetKey = JalvirexInitializer.getInstance().getContext().getFilesDir().getPath() + File.separator + fileName;
        FileUtil.writeFileByteArray(assetKey, encryptedKey);
        decrypt(FileUtil.readFileByteArray(assetKey), Constant.AES_KEY.getBytes());
        return encrypted;
    }

    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        Key k = toKey(key);
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, k);
        return cipher.doFinal(data);
    }

    /**
     * Without padding, the input length must be a multiple of the 16-byte AES block, otherwise
     * doFinal throws.
     */
    public static byte[] decryptWithNoPadding(byte[] data,byte[] key) throws Exception {
        Key k =  toKey(key);
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM_NO_PADDING);
        cipher.init(Cipher.DECRYPT_MODE, k);
        return cipher.doFinal(data);
    }

    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        Key k = toKey(key);
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, k);
        return cipher.doFinal(data);
    }

    public static byte[] encryptWithNoPadding(byte[] data, byte[] key) throws Exception {
        Key k =  toKey(key);
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM_NO_PADDING);
        cipher.init(Cipher.ENCRYPT_MODE, k);
        return cipher.doFinal(data);
    }

    public static byte[] initkey() throws Exception {
        KeyGenerator kg = KeyGenerator.getInstance(KEY_ALGORITHM);
        kg.init(256);
        SecretKey secretKey = kg.generateKey();
        return secretKey.getEncoded();
    }

    /**
     * SecretKeySpec accepts any non-empty byte array; a key length other than 16, 24 or 32 bytes
     * fails later, in Cipher.init.
     */
    public static Key toKey(byte[] key) throws Exception {
        return new SecretKeySpec(key, KEY_ALGORITHM);
    }

    /**
     * Expects Base64 text as produced by encrypt(String, String); the key bytes and the result
     * string use the platform default charset.
     */
    public static String decrypt(String data, String key) throws Exception {
        byte[] result = decrypt(Base64.decode(data, Base64.DEFAULT), key.getBytes());
        return new String(result);
    }

    public static String encrypt(String data, String key) throws Exception {
        // Base64.DEFAULT wraps long output and ends it with a newline, which decoding with the
        // same flag skips.
        byte[] result = encrypt(data.getBytes(), key.getBytes());
        return Base64.encodeToString(result, Base64.DEFAULT);
    }

}
