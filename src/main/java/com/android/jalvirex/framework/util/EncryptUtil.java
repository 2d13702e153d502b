package com.android.jalvirex.framework.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class EncryptUtil {
    public static String encryptToMD5(String value) {
        // Hashes the GBK bytes, so non-ASCII text digests differently from a UTF-8 hash of the
        // same text.
        return value == null ? null : encryptToMD5(StringUtils.getBytesGBK(value));
    }

    public static String encryptToMD5(byte[] data) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            return null;
        }
    }

    public static String encryptToMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) md.update(buf, 0, n);
            return toHex(md.digest());
        } catch (Exception e) {
            return null;
        }
    }

    /** 登录密码：md5(sessionId + userName + md5(password)) */
    public static String encryptPwd(String sessionId, String userName, String password) {
        // The inner hash is lowercase hex. Null parts are concatenated as the text "null".
        return encryptToMD5(sessionId + userName + encryptToMD5(password));
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // Lowercase, two digits per byte, which gives 32 characters for MD5.
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
