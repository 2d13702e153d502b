package com.example.zxjt108.secret;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The SM4 block cipher (GB/T 32907) for SM4_Util: sm4_setkey prepares this instance for one key
 * and direction, sms4Crypt then turns one 16-byte block. The cipher itself is BouncyCastle's.
 */
public class SM4 {
    private final SM4Engine engine = new SM4Engine();

    /**
     * Sets the key (16 bytes) and direction for the following sms4Crypt calls.
     *
     * @return roundKey, handed back to sms4Crypt
     */
    public int[] sm4_setkey(byte[] key, int[] roundKey, boolean isEncrypt) {
        // Must be called before sms4Crypt and again whenever the key or direction changes;
        // roundKey is returned unchanged.
        engine.init(isEncrypt, new KeyParameter(key));
        return roundKey;
    }

    /** Encrypts or decrypts the 16-byte block in into out. */
    public void sms4Crypt(byte[] in, byte[] out, int[] roundKey) {
        // in and out need 16 bytes from offset 0; roundKey is not read.
        engine.processBlock(in, 0, out, 0);
    }
}
