/*
 * Runs the SM4 block cipher over byte arrays in 16-byte blocks, in ECB mode (crypt_sms4, also
 * reached from crypt_sms4_string) or in CBC mode (crypt_sms4_cbc). Each call builds a fresh SM4
 * instance and a 32-entry round-key array for the requested direction. It then reads the input
 * block by block from a ByteArrayInputStream into a ByteArrayOutputStream. ECB zero-fills the
 * input to a block multiple and never strips that fill, while CBC adds PKCS#7-style padding before
 * encrypting and removes it after decrypting.
 */
package com.example.zxjt108.secret;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SM4_Util {
    /**
     * ECB模式加、解密。
     *
     * @param data      源数据；
     * @param key       密钥；
     * @param isEncrypt true为加密，false为解密；
     * @return 加密/解密后的数据，出错时为null；
     */
    public static byte[] crypt_sms4(byte[] data, byte[] key, boolean isEncrypt) {
        int i = 0;
        // Zero fill: a 20-byte input becomes 32 bytes, and decryption leaves such trailing zeros
        // in the result.
        byte[] bt = paddingData(data);

        SM4 sm4 = new SM4();
        // The direction flag shapes the round keys, so the same block routine below either
        // encrypts or decrypts.
        int[] roundKey = sm4.sm4_setkey(key, new int[32], isEncrypt);

        ByteArrayInputStream is = new ByteArrayInputStream(bt);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] c = new byte[16];
        byte[] sm4Cipher = new byte[16];
        byte[] sm4Result = null;
        try {

            while ((i = is.read(c)) != -1) {
                sm4.sms4Crypt(c, sm4Cipher, roundKey);
                os.write(sm4Cipher);
            }
            // If an IOException is thrown, this assignment is skipped and the method returns null.
            sm4Result = os.toByteArray();
        } catch (IOException e) {
            Log.d("NetParser", "IOException:%s" + String.format("IOException:%s", e.toString()));
            e.printStackTrace();
        } finally {
            try {
                is.close();
                os.flush();
                os.close();
            } catch (IOException e) {
                Log.d("NetParser", "IOException:%s" + String.format("IOException:%s", e.toString()));
                e.printStackTrace();
            }
        }

        byte[] desresult = sm4Result;
        return desresult;
    }

    /**
     * In CBC mode, iv must hold at least 16 bytes because indexes 0 to 15 are chained, and
     * ciphertext given for decryption should be a multiple of 16 bytes.
     */
    public static byte[] crypt_sms4_cbc(byte[] data, byte[] key, byte[] iv, boolean isEncrypt) {
        if (isEncrypt) {
            data = padding(data, 1);
        }
        int i = 0;

        SM4 sm4 = new SM4();
        int[] roundKey = sm4.sm4_setkey(key, new int[32], isEncrypt);

        ByteArrayInputStream is = new ByteArrayInputStream(data);
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        byte[] c = new byte[16];
        byte[] sm4cbcinput = new byte[16];
        byte[] sm4cbcouput = new byte[16];
        byte[] tmp = new byte[16];
        byte[] sm4cbcresult = null;
        byte[] wavIV = new byte[iv.length];

        // Copying keeps the caller's iv unchanged while wavIV advances along the chain.
        System.arraycopy(iv, 0, wavIV, 0, iv.length);

        try {
            if (isEncrypt) {
                while ((i = is.read(c)) != -1) {
                    for (int j = 0; j < 16; j++) {
                        // Each plaintext block is XORed with the previous ciphertext block, or
                        // with the IV for the first block, before encryption.
                        sm4cbcinput[j] = (byte) (c[j] ^ wavIV[j]);
                    }

                    sm4.sms4Crypt(sm4cbcinput, sm4cbcouput, roundKey);
                    System.arraycopy(sm4cbcouput, 0, wavIV, 0, 16);
                    os.write(sm4cbcouput);
                }
            } else {
                while ((i = is.read(c)) != -1) {
                    // The ciphertext block is saved because it becomes the chain value for the
                    // next block.
                    System.arraycopy(c, 0, tmp, 0, 16);
                    sm4.sms4Crypt(c, sm4cbcinput, roundKey);
                    for (int j = 0; j < 16; j++) {
                        sm4cbcouput[j] = (byte) (sm4cbcinput[j] ^ wavIV[j]);
                    }

                    System.arraycopy(tmp, 0, wavIV, 0, 16);
                    os.write(sm4cbcouput);
                }
            }
            sm4cbcresult = os.toByteArray();
        } catch (IOException e) {
            Log.d("NetParser", "IOException:%s" + String.format("IOException:%s", e.toString()));
            e.printStackTrace();
        } finally {
            try {
                is.close();
                os.flush();
                os.close();
            } catch (IOException e) {
                Log.d("NetParser", "IOException:%s" + String.format("IOException:%s", e.toString()));
                e.printStackTrace();
            }
        }

        if (!isEncrypt) {
            // Padding is stripped only after decryption; e.g. 32 decrypted bytes ending in the
            // value 4 become 28 bytes. A null result passes through as null.
            sm4cbcresult = padding(sm4cbcresult, 0);
        }
        return sm4cbcresult;
    }

    public static byte[] crypt_sms4_string(String s, byte[] key, boolean isEncrypt) throws Exception {
        // getBytes uses the platform default charset, so the resulting bytes depend on that
        // default.
        byte[] src = s.getBytes();
        return crypt_sms4(src, key, isEncrypt);
    }

    /**
     * @param input 需要处理的数据；
     * @param mode  模式，1为加pad，其他为去除pad；
     * @return 加pad或者去pad后的数据；
     * @methodPadding，加pad的方式，加在数据末尾，填充值为填充的字节数。如：数据长度为10，pad后长度为16，那么就填充6个数值为6的byte；
     * <p>
     * 如果数据长度是16的倍数P(如数据长度为16或32等），就会再填16个数值为16的byte；
     * 如果数据为null，直接返回null；
     * <p>
     * 去pad就是一个反向过程；
     */
    private static byte[] padding(byte[] input, int mode) {

        if (input == null) {
            return null;
        }
        byte[] ret = null;
        if (mode == 1) {
            // p is always 1 to 16; e.g. 33 bytes gives p = 15 and a 48-byte result.
            int p = 16 - input.length % 16;
            ret = new byte[input.length + p];

            System.arraycopy(input, 0, ret, 0, input.length);
            for (int i = 0; i < p; i++) {
                ret[input.length + i] = (byte) p;
            }
        } else {
            // The last byte, read as a signed value, is the number of bytes to drop.
            int p = input[input.length - 1];
            ret = new byte[input.length - p];
            System.arraycopy(input, 0, ret, 0, input.length - p);
        }
        return ret;
    }

    // 用0补齐到16的倍数
    private static byte[] paddingData(byte[] in) {

        int needAddInt = 16 - in.length % 16;
        // An aligned input is returned as the same array, not a copy; otherwise the new array's
        // tail keeps Java's default zeros, e.g. 5 bytes grow to 16 with 11 zeros.
        if (in.length % 16 == 0) {
            return in;
        } else {
            byte[] addData = new byte[in.length + needAddInt];
            System.arraycopy(in, 0, addData, 0, in.length);
            return addData;
        }
    }

}
