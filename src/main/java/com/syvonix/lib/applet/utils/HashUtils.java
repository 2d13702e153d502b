package com.syvonix.lib.applet.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex digests: md5 names cache files and checks downloaded packages, digest signs requests.
 */
public final class HashUtils {

    private HashUtils() {
    }

    public static String md5(String text) {
        // A null text is hashed as the four characters "null".
        return hex(digestBytes("MD5", String.valueOf(text).getBytes(StandardCharsets.UTF_8)));
    }

    /** File names for cached copies are the md5 of a key. */
    public static String hash(String text) {
        return md5(text);
    }

    /** SHA-256 of a request's sign string. */
    public static String digest(String text) {
        return hex(digestBytes("SHA-256", String.valueOf(text).getBytes(StandardCharsets.UTF_8)));
    }

    /** md5 of a file's bytes, or "" when it can't be read. */
    public static String getFileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The file is read in 8 KB chunks, so a large package is never held in memory whole.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                md.update(buffer, 0, read);
            }
            return hex(md.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }

    private static byte[] digestBytes(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must have MD5 and SHA-256, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte gives two lowercase digits, high nibble first. The mask stops a negative
            // byte from being sign-extended, so -1 (0xFF) gives "ff" and 10 gives "0a".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
