package com.norlatix.common.gm;

import com.norlatix.common.data.CryptoUtils;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.pqc.math.linearalgebra.ByteUtils;

/**
 * SM4 对称加密算法
 * SM4 为国密分组密码算法，该算法使用的密钥长度和分组长度均为128 位.
 */
public class Sm4Utils extends GmProviderBase {
    public static final String ALGORITHM = "SM4"; // 算法名称
    private static final String CHARSET = "UTF-8";
    /**
     * ECB takes no IV, so createCipher passes only the key. PKCS5 padding always adds 1 to 16
     * bytes, so 20 bytes encrypt to 32 and 16 bytes also to 32.
     */
    public static final String TRANSFORMATION = "SM4/ECB/PKCS5Padding"; //算法/模式/补码方式
    /**
     * 128 bits is a 16-byte key, written as 32 hex characters in encrypt and decrypt.
     */
    public static final int KEY_SIZE = 128;


    /**
     * 使用默认的加密方法
     *
     * @param data 待加密的数据
     * @param key 密钥（十六进制字符串）
     * @return 加密后的数据
     */
    public static String encrypt(String data, String key) throws Exception {
        // SM4 accepts only 16-byte keys; other lengths fail when the cipher is initialized.
        byte[] keyBytes = ByteUtils.fromHexString(key); //key从十六进制字符串转换成字节
        byte[] dataBytes = data.getBytes(CHARSET); //待加密的数据

        byte[] encryptData = encryptBytes(dataBytes, keyBytes);
        return CryptoUtils.encodeToString(encryptData);
    }

    /**
     * 使用默认的解密方法
     *
     * @param key 密钥（十六进制字符串）
     * @param encryptData 待解密数据（十六进制字符串）
     * @return 解密后的数据
     */
    public static String decrypt(String key, String encryptData) throws Exception {
        // The key comes first here, the reverse of encrypt, and the ciphertext is parsed as hex.
        byte[] keyBytes = ByteUtils.fromHexString(key);
        byte[] encryptBytes = ByteUtils.fromHexString(encryptData);

        byte[] decryptDatas = decryptBytes(encryptBytes, keyBytes);

        return new String(decryptDatas, CHARSET);
    }

    /**
     * 生成默认长度的密钥
     *
     * @return 密钥数据
     */
    public static byte[] generateDefaultKey() throws NoSuchProviderException, NoSuchAlgorithmException {
        return generateKey(KEY_SIZE);
    }

    /**
     * 生成密钥
     *
     * @param keySize 密钥长度
     * @return 密钥数据
     */
    public static byte[] generateKey(int keySize) throws NoSuchProviderException, NoSuchAlgorithmException {
        // 获取密钥生成器
        KeyGenerator keyGenerator = KeyGenerator.getInstance(ALGORITHM, getProvider());
        // 生成密钥
        keyGenerator.init(keySize, new SecureRandom());
        //得到SM4密钥
        SecretKey key = keyGenerator.generateKey();
        // 获取密钥数据
        return key.getEncoded();
    }

    /**
     * 加密
     *
     * @param data 待加密的数据
     * @param key  密钥
     * @return 加密后的数据
     */
    public static byte[] encryptBytes(byte[] data, byte[] key) throws Exception {
        // Errors propagate, and this class never returns null on failure.
        Cipher cipher = createCipher(TRANSFORMATION, Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    /**
     * 解密
     *
     * @param data 待解密数据
     * @param key  密钥
     * @return 解密后的数据
     */
    public static byte[] decryptBytes(byte[] data, byte[] key) throws Exception {
        Cipher cipher = createCipher(TRANSFORMATION, Cipher.DECRYPT_MODE, key);
        // A wrong key or altered data usually fails the padding check and throws.
        return cipher.doFinal(data);
    }

    /*
     * 创建加密器
     *
     * @param mode 工作模式(加密或解密)
     * @param sm4Key 密钥
     */
    private static Cipher createCipher(String transformation, int mode, byte[] sm4Key) throws Exception {
        // A new Cipher is built per call, since Cipher instances hold state and are not shared
        // between threads.
        Cipher cipher = Cipher.getInstance(transformation, getProvider());
        Key sm4Key1 = new SecretKeySpec(sm4Key, ALGORITHM);
        cipher.init(mode, sm4Key1);
        return cipher;
    }
}
