package com.android.thinkive.framework.util;

import com.android.jalvirex.framework.util.StringUtils;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * 国密 SM4（ECB 模式，PKCS7 填充）
 */
public class SM4Util {
    private final byte[] mKey;

    private SM4Util(byte[] key) {
        mKey = key;
    }

    public static SM4Util builder(String key) {
        // The key bytes come from GBK encoding. SM4 needs 16 bytes; any other length fails in
        // init, and run returns null.
        return new SM4Util(StringUtils.getBytesGBK(key));
    }

    public byte[] encryptData_ECB_Bytes(byte[] data) {
        return run(true, data);
    }

    public byte[] decryptData_ECB_Bytes(byte[] data) {
        return run(false, data);
    }

    public String decryptData_ECB_Str(byte[] data, String charset) {
        byte[] plain = decryptData_ECB_Bytes(data);
        try {
            return plain == null ? null : new String(plain, charset);
        } catch (java.io.UnsupportedEncodingException e) {
            // An unknown charset name falls back to the platform default.
            return new String(plain);
        }
    }

    private byte[] run(boolean encrypt, byte[] data) {
        try {
            BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine());
            cipher.init(encrypt, new KeyParameter(mKey));
            // getOutputSize is an upper bound that includes padding. For example, 20 bytes encrypt
            // to 32.
            byte[] out = new byte[cipher.getOutputSize(data.length)];
            int len = cipher.processBytes(data, 0, data.length, out, 0);
            len += cipher.doFinal(out, len);
            // The copy trims out to the bytes actually produced; decryption strips the padding, so
            // its result is shorter.
            byte[] result = new byte[len];
            System.arraycopy(out, 0, result, 0, len);
            return result;
        } catch (Exception e) {
            com.android.jalvirex.framework.util.Log.e("SM4 " + (encrypt ? "encrypt" : "decrypt") + " failed:" + e.getMessage());
            // Any failure, such as a bad key length or bad padding, returns null.
            return null;
        }
    }
}
