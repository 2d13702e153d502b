/*
 * Computes SM3 hashes and SM3-based HMACs, returned either as raw bytes or as lowercase hex
 * strings. digest and hmacBytes call Bouncy Castle's SM3Digest directly, while digestWithProvider
 * goes through the JCA MessageDigest from getProvider. hash and hmac encode their text as UTF-8,
 * call the byte-level methods, and turn any exception into a logged null.
 */
package com.norlatix.common.gm;

import com.norlatix.common.util.WalletLogger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

/**
 * SM3 消息摘要算法
 * 单项加密，无解密对象，无随机数
 *
 * 传入字符串，摘要结果均为64位字符串
 *
 */
public class Sm3Utils extends GmProviderBase {
    private static final String TAG = "GM_SM3";

    /**
     * Charset used by hash and hmac; hashWithProvider instead uses the platform default.
     */
    private static final String CHARSET = "UTF-8";
    private static final String ALGORITHM = "SM3";

    /**
     * 数据hash运算
     *
     * @return 摘要结果
     */
    public static String hash(String data) {
        // Stays null when data is null or encoding fails, because the broad catch absorbs the
        // exception.
        String result = null;
        try {
            byte[] digest = digest(data.getBytes(CHARSET));
            // The 32-byte SM3 digest becomes a 64-character lowercase hex string.
            result = Hex.toHexString(digest);
        } catch (Exception e) {
            WalletLogger.debug(TAG, "encode failed",e);
        }
        return result;
    }

    /**
     * 数据hash运算
     *
     * @return 摘要结果
     */
    public static String hashWithProvider(String data) throws NoSuchProviderException, NoSuchAlgorithmException {
        // Unlike hash, provider lookup errors propagate to the caller here.
        byte[] digest = digestWithProvider(data.getBytes());
        return Hex.toHexString(digest);
    }

    /**
     * 数据hash运算
     *
     * @param data 待运算数据
     * @return 摘要结果
     */
    public static byte[] digestWithProvider(byte[] data) throws NoSuchProviderException, NoSuchAlgorithmException {
        MessageDigest messageDigest = null;
        messageDigest = MessageDigest.getInstance(ALGORITHM, getProvider());
        return messageDigest.digest(data);
    }

    /**
     * 數據hash运算 不需要国密库
     * @param data 待运算数据
     * @return 摘要结果
     */
    public static byte[] digest(byte[] data) {
        SM3Digest sm3Digest = new SM3Digest();
        sm3Digest.update(data, 0, data.length);
        // SM3 reports a 32-byte digest size, which sizes the output buffer exactly.
        byte[] digest = new byte[sm3Digest.getDigestSize()];
        sm3Digest.doFinal(digest, 0);
        return digest;
    }

    /**
     * 生成Hmac摘要数据
     *
     * @param key  密钥
     * @param data 待运算数据
     * @return 摘要结果
     */
    public static String hmac(String key, String data) {
        String result = null;
        try {
            byte[] content = data.getBytes(CHARSET);
            // The key must be hex text, for example "0a1b" gives two key bytes; invalid hex throws
            // and is logged, leaving the result null.
            byte[] keyBytes = Hex.decode(key);
            byte[] digestBytes = hmacBytes(keyBytes, content);

            result = Hex.toHexString(digestBytes);
        } catch (Exception e) {
            WalletLogger.debug(TAG, "encode failed",e);
        }
        return result;
    }

    /**
     * 生成Hmac摘要数据
     *
     * @param key  密钥
     * @param data 待运算数据
     * @return 摘要结果
     */
    public static byte[] hmacBytes(byte[] key, byte[] data) {
        KeyParameter keyParameter = new KeyParameter(key);

        SM3Digest sm3Digest = new SM3Digest();
        // Standard HMAC over SM3 with a 64-byte block: longer keys are hashed first and shorter
        // ones are zero-padded.
        HMac mac = new HMac(sm3Digest);
        mac.init(keyParameter);

        mac.update(data, 0, data.length);

        // The MAC size equals the SM3 digest size, 32 bytes.
        byte[] result = new byte[mac.getMacSize()];
        mac.doFinal(result, 0);
        return result;
    }
}
