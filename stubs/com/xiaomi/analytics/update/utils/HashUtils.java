// Stand-in for the MIUI analytics SDK's HashUtils: MD5 as lower-case hex.
package com.xiaomi.analytics.update.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class HashUtils {
    public static String md5(String text) {
        return md5OfBytes(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String md5OfBytes(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
