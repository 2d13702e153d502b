package com.android.jalvirex.framework.push.utils;

import java.security.MessageDigest;

/**
 * MD5 摘要，结果为 32 位大写十六进制串
 */
public class MD5 {
    public String getMD5ofStr(String input) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            // Uppercase hex from UTF-8 bytes. EncryptUtil gives lowercase hex from GBK bytes, so
            // the two strings never match.
            for (byte b : digest) sb.append(String.format("%02X", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including null input, returns an empty string.
            return "";
        }
    }
}
