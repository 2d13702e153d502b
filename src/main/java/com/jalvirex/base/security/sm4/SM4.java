package com.jalvirex.base.security.sm4;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * The SM4 block cipher (GB/T 32907) for SM4Utils: sm4_setkey_enc/dec set the key and the
 * context's direction (mode 1 encrypts, 0 decrypts), the crypt calls then turn the whole input,
 * with PKCS#7 padding when the context asks for it. The cipher itself is BouncyCastle's.
 */
public class SM4 {
    public static final int SM4_ENCRYPT = 1;
    public static final int SM4_DECRYPT = 0;

    /**
     * The key lives on this object, not in ctx: the last setkey call decides the key for every
     * later crypt call here.
     */
    private KeyParameter key;

    public void sm4_setkey_enc(SM4_Context ctx, byte[] key) {
        ctx.mode = SM4_ENCRYPT;
        // SM4 needs a 16-byte key; any other length fails when the cipher is initialised.
        this.key = new KeyParameter(key);
    }

    public void sm4_setkey_dec(SM4_Context ctx, byte[] key) {
        ctx.mode = SM4_DECRYPT;
        this.key = new KeyParameter(key);
    }

    /** ECB over the input; the last argument (the callers pass 0) is not used by this cipher. */
    public byte[] sm4_crypt_ecb(SM4_Context ctx, byte[] input, int unused) throws InvalidCipherTextException {
        // ECB: each 16-byte block is turned on its own.
        return crypt(ctx, new SM4Engine(), key, input);
    }

    /** CBC over the input from the 16-byte iv; the last argument (the callers pass 0) is not used. */
    public byte[] sm4_crypt_cbc(SM4_Context ctx, byte[] iv, byte[] input, int unused) throws InvalidCipherTextException {
        // CBC needs a 16-byte iv.
        return crypt(ctx, new CBCBlockCipher(new SM4Engine()), new ParametersWithIV(key, iv), input);
    }

    private static byte[] crypt(SM4_Context ctx, BlockCipher cipher, CipherParameters params, byte[] input)
            throws InvalidCipherTextException {
        // Without padding the input must be a multiple of 16 bytes, or doFinal throws.
        BufferedBlockCipher buffered = ctx.isPadding
                ? new PaddedBufferedBlockCipher(cipher, new PKCS7Padding()) : new BufferedBlockCipher(cipher);
        // A new cipher for every call, so no state carries over between calls.
        buffered.init(ctx.mode == SM4_ENCRYPT, params);
        // getOutputSize is an upper bound; decrypting 32 padded bytes of a 20-byte text yields 20,
        // hence the trim below.
        byte[] out = new byte[buffered.getOutputSize(input.length)];
        int length = buffered.processBytes(input, 0, input.length, out, 0);
        length += buffered.doFinal(out, length);
        byte[] result = new byte[length];
        System.arraycopy(out, 0, result, 0, length);
        return result;
    }
}
