/*
 * Encrypts text to Base64 and decrypts it back, padding plaintext to whole 16-byte blocks and
 * passing it with key bytes to SM4_Util.crypt_sms4. The string overload converts text or Base64 to
 * bytes, calls the byte overload, then Base64-encodes the result or strips the padding. An empty
 * key on encryption makes getTimeStamp build a random binary key, which getCurrentEncryptKey then
 * returns.
 */
package com.example.zxjt108.secret;

import android.util.Base64;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

public class SM4Encryption implements Encryption {

    private byte[] currentEncryptKey;

    private int cryptLength = 0;

    /**
     * Holds the last generated key string and is empty until an encryption with an empty key runs;
     * a caller-supplied key never updates it.
     */
    private String currentKey = "";

    public SM4Encryption() {
    }

    /**
     * Little-endian: b[index] is the low byte, so {0x05,0x00} gives 5 and {0x01,0x80} gives
     * -32767.
     */
    public static short bytes2Short(byte[] b, int index) {
        return (short) (((b[index + 1] & 0xff) << 8) | b[index] & 0xff);
    }

    // 生成16位二进制字符串作为随机密钥
    private void getTimeStamp(byte[] crypt) {

        byte[] bb = new byte[2];
        // Only the low 16 bits of the clock reach the key, each flipped or not by one random bit.
        int time = (int) System.currentTimeMillis() ;
        if (crypt == null) {
            SecureRandom random = new SecureRandom();
            for (int i = 0; i < 16; i++) {
                time ^= (Math.abs(random.nextInt()) % 2) << i;
            }

            short2Bytes(bb, 0, (short) time);
            crypt = bb;
        }

        // A negative short is sign-extended, giving 32 digits; the branches below cut or zero-pad
        // to exactly 16, e.g. 5 becomes "0000000000000101".
        String bss = Integer.toBinaryString(bytes2Short(crypt, 0));

        if (bss.length() < 16) {
            bss = "0000000000000000".substring(0,
                    16 - bss.length()) + bss;
        } else if (bss.length() > 16) {
            bss = bss.substring(bss.length() - 16,
                    bss.length());
        }
        // The key is the 16 ASCII '0'/'1' bytes, not the two raw bytes.
        currentEncryptKey = bss.getBytes();
        setCurrentKey(bss);
    }

    public static void short2Bytes(byte[] b, int index, short v) {
        b[index + 1] = (byte) (v >>> 8 & 0xFF);
        b[index] = (byte) (v & 0xFF);
    }

    public String SM4CryptData(String data, boolean flag, String key) {

        byte[] src = null;
        if (flag) {
            src = data.getBytes();
        } else {
            src = Base64.decode(data, Base64.NO_PADDING);
        }

        src = SM4CryptData(src, flag, key);

        if (flag) {
            return Base64.encodeToString(src, Base64.NO_PADDING);
        }
        // 去掉末尾的填充字节
        int count = (int) src[src.length - 1];
        byte[] data2 = new byte[src.length - count];
        for (int i = 0; i < data2.length; i++) {
            data2[i] = src[i];
        }
        return new String(data2);
    }

    @Override
    public boolean init() {
        return false;
    }

    @Override
    public String decrypt(String key, String decode) throws Exception {

        return SM4CryptData(decode, false, key);
    }

    @Override
    public String encrypt(String key, String enckey) throws Exception {
        return SM4CryptData(enckey, true, key);
    }

    @Override
    public OutputStream decrypt(String filePutPath, OutputStream Outputinstream) throws Exception {
        return null;
    }

    @Override
    public InputStream encrypt(String inputPath, InputStream inputinstream) throws Exception {
        return null;
    }

    public int getCryptLength() {
        return cryptLength;
    }

    @Override
    public String getCurrentEncryptKey() {
        return currentKey;
    }

    public void setCryptLength(int cryptLength) {
        this.cryptLength = cryptLength;
    }

    public void setCurrentKey(String currentKey) {
        this.currentKey = currentKey;
    }

    public byte[] SM4CryptData(byte[] data, boolean flag, String key) {

        int length = data.length;
        if (flag) {
            // 补齐到16的倍数，填充值为填充的字节数
            length = 16 - data.length % 16 + data.length;
            byte[] cryptData = new byte[length];
            System.arraycopy(data, 0, cryptData, 0, data.length);
            for (int i = data.length; i < length; i++) {
                cryptData[i] = (byte) (length - data.length);
            }
            data = cryptData;
        }

        byte[] xxx = new byte[length];

        if (flag) {
            if (key.equals("")) {
                getTimeStamp(null);
            } else
                this.currentEncryptKey = key.getBytes();
        } else {
            this.currentEncryptKey = key.getBytes();
        }

        // On decryption the padding is returned untouched and the string overload strips it.
        byte[] res = SM4_Util.crypt_sms4(data, this.currentEncryptKey, flag);

        return res;
    }
}
