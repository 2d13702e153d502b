/*
 * Encrypts and decrypts text with the SM4 cipher in CBC or ECB mode and carries ciphertext as
 * Base64. Each call builds a fresh SM4_Context and SM4, loads the key for the chosen direction,
 * runs the block operation and converts the result to or from text. The only shared state is the
 * key, IV and hex flag fields, which every call reads at that moment, so set them before
 * encrypting or decrypting. Any exception is printed and turns into a null result.
 */
package com.jalvirex.base.security.sm4;

import android.util.Base64;

import com.jalvirex.base.security.ConvertUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SM4 国密加解密
 */
public class SM4Utils {
    // SM4 密钥
    private String secretKey = "";
    // SM4 初始向量
    private String iv = "";
    // 默认为非16进制密钥
    private boolean hexString = false;

    public SM4Utils() {}

    /**
     * The one-argument overloads always use GBK as the charset and pass 0 as the trailing
     * argument; the matching encrypt call must use the same charset for the text to round-trip.
     */
    public String decryptData_CBC(String cipherText){
        return decryptData_CBC(cipherText, "GBK", 0);
    }

    public String decryptData_ECB(String cipherText) {
        return decryptData_ECB(cipherText, "GBK", 0);
    }

    public String encryptData_CBC(String plainText) {
        return encryptData_CBC(plainText, "GBK", 0);
    }

    public String encryptData_ECB(String plainText) {
        return encryptData_ECB(plainText, "GBK", 0);
    }

    public String getIv(){
        return iv;
    }

    public String getSecretKey(){
        return secretKey;
    }

    public boolean isHexString(){
        return hexString;
    }

    /**
     * When true, the key and IV strings are parsed as hex by ConvertUtil; when false, their raw
     * bytes in the platform default charset are used.
     */
    public void setHexString(boolean hexString) {
        this.hexString = hexString;
    }

    public void setIv(String iv){
        this.iv = iv;
    }

    public void setSecretKey(String secretKey){
        this.secretKey = secretKey;
    }

    /**
     * CBC 解密,加过密的会被不可见asicii 码
     *
     * @param cipherText
     * @param charset 初始化字符集
     * @param unused
     * @return
     */
    public String decryptData_CBC(String cipherText, String charset, int unused) {
        // A null charset falls back to ISO-8859-1, which maps each byte to exactly one char.
        if(charset == null) {
            charset = "ISO-8859-1";
        }

        try {
            SM4_Context ctx = new SM4_Context();
            ctx.isPadding = true;
            // 0为解密
            ctx.mode = 0;

            byte[] key;
            byte[] iv;

            // The IV is read the same way as the key, so both must be hex text when hexString is
            // true.
            if (hexString) {
                key = ConvertUtil.hexStringToBytes(secretKey);
                iv = ConvertUtil.hexStringToBytes(this.iv);
            } else {
                key = secretKey.getBytes();
                iv = this.iv.getBytes();
            }

            SM4 Func = new SM4();
            Func.sm4_setkey_dec(ctx, key);
            // The input must be Base64; it is decoded first and then decrypted as CBC with the
            // configured IV.
            byte[] decrypted = Func.sm4_crypt_cbc(ctx, iv, Base64.decode(cipherText, Base64.DEFAULT), unused);
            String str = new String(decrypted, charset);
            // 去除\0等髒数据
            if (str.trim().length() > 0) {
                // Both replacements remove every NUL char, so "abc\0\0" comes back as "abc"; the
                // check above leaves text that trims to nothing, such as an all-NUL result,
                // unchanged.
                Pattern p = Pattern.compile("\0");
                Matcher m = p.matcher(str);
                str = m.replaceAll("");
                str = str.replaceAll("\0","");

            }
            return str;
        } catch (Exception e){
            e.printStackTrace();
            // Bad Base64, a wrong key, or an unknown charset name all end here as null, so callers
            // must handle null.
            return null;
        }
    }

    /**
     * ECB解密
     *
     * @param cipherText
     * @param charset 初始化字符集
     * @param unused
     * @return
     */
    public String decryptData_ECB(String cipherText, String charset, int unused) {
        try {
            if(charset == null) {
                charset = "ISO-8859-1";
            }
            SM4_Context ctx = new SM4_Context();
            ctx.isPadding = true;
            // 0为解密
            ctx.mode = 0;

            byte[] key;

            if(hexString) {
                key = ConvertUtil.hexStringToBytes(secretKey);
            } else {
                key = secretKey.getBytes();
            }

            SM4 Func = new SM4();
            Func.sm4_setkey_dec(ctx, key);
            // ECB uses no IV, so setIv has no effect on this path.
            byte[] decrypted = Func.sm4_crypt_ecb(ctx, Base64.decode(cipherText, Base64.DEFAULT), unused);
            String str = new String(decrypted, charset);

            // 去除\0等髒数据
            if(str.trim().length() > 0) {
                Pattern p = Pattern.compile("\0");
                Matcher m = p.matcher(str);
                str = m.replaceAll("");
                str = str.replaceAll("\0","");

            }
            return str;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * CBC 加密
     *
     * @param plainText
     * @param charset
     * @param unused
     * @return
     */
    public String encryptData_CBC(String plainText, String charset, int unused) {
        if(charset == null) {
            charset = "ISO-8859-1";
        }
        try {
            SM4_Context ctx = new SM4_Context();
            ctx.isPadding = true;
            // 1为加密
            ctx.mode = 1;

            byte[] key;
            byte[] iv;

            if (hexString) {
                key = ConvertUtil.hexStringToBytes(secretKey);
                iv = ConvertUtil.hexStringToBytes(this.iv);
            } else {
                key = secretKey.getBytes();
                iv = this.iv.getBytes();
            }

            SM4 Func = new SM4();
            Func.sm4_setkey_enc(ctx, key);
            // The plaintext is encoded with the given charset before encryption; an unsupported
            // charset name throws and the method returns null.
            byte[] encrypted = Func.sm4_crypt_cbc(ctx, iv, plainText.getBytes(charset), unused);
            // Base64.DEFAULT wraps lines at 76 chars and ends with a newline, so 64 encrypted
            // bytes give 88 chars split across two lines.
            String str = Base64.encodeToString(encrypted, Base64.DEFAULT);
            if( (str != null) && (str.trim().length() > 0) ) {
                // Removing all whitespace joins the wrapped Base64 into one line, e.g. the 88-char
                // example above becomes a single 88-char string; decoding still works since the
                // decoder skips line breaks.
                Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                Matcher m = p.matcher(str);
                str = m.replaceAll("");
            }
            return str;
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * ECB加密
     *
     * @param plainText
     * @param charset
     * @param unused
     * @return
     */
    public String encryptData_ECB(String plainText, String charset, int unused)  {
        try {
            if(charset == null){
                charset = "ISO-8859-1";
            }

            SM4_Context ctx = new SM4_Context();
            ctx.isPadding = true;
            // 1为加密
            ctx.mode = 1;

            byte[] key;

            if (hexString) {
                key = ConvertUtil.hexStringToBytes(secretKey);
            } else {
                key = secretKey.getBytes();
            }

            SM4 Func = new SM4();
            Func.sm4_setkey_enc(ctx, key);
            // Same steps as CBC encryption but without an IV.
            byte[] encrypted = Func.sm4_crypt_ecb(ctx, plainText.getBytes(charset), unused);
            String str = Base64.encodeToString(encrypted, Base64.DEFAULT);

            if( (str != null) && (str.trim().length() > 0) ) {
                Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                Matcher m = p.matcher(str);
                str = m.replaceAll("");
            }
            return str;
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
}
