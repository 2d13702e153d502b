package com.danikula.videocache;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Video cache helpers: the MD5 hex of a url names its cache file.
 */
public class ProxyCacheUtils {
    public static String computeMD5(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
