/*
 * Forwards string and stream encryption and decryption to one shared Encryption delegate, which is
 * SM4Encryption until buildEncryption swaps it. Every wrapper catches exceptions, prints the stack
 * trace and returns null, so callers must treat null as failure. Because the delegate is static, a
 * swap affects every caller.
 */
package com.example.zxjt108.secret;

import java.io.InputStream;
import java.io.OutputStream;

public class EncryptionUtils {
    static Encryption myEncryption = new SM4Encryption();

    /**
     * Takes effect for all later calls, including ones made on an instance obtained earlier.
     */
    public static void buildEncryption(Encryption encry) {
        myEncryption = encry;
    }

    public static EncryptionUtils getInstance() {
        return SingleHolder.instance;
    }

    public String decrypt(String key, String decKey) {
        try {
            return myEncryption.decrypt(key, decKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String encrypt(String key, String enckey) {
        try {
            return myEncryption.encrypt(key, enckey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the other wrappers, this call does not catch exceptions; any exception from the
     * delegate reaches the caller.
     */
    public String getCurrentEncryptKey() {
        return myEncryption.getCurrentEncryptKey();
    }

    private EncryptionUtils() {

    }

    public OutputStream decrypt(String ss, OutputStream oo) {
        try {
            return myEncryption.decrypt(ss, oo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public InputStream encrypt(String ss, InputStream oo) {
        try {
            return myEncryption.encrypt(ss, oo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * This nested class is initialised on the first getInstance call, and the JVM creates the
     * single instance once.
     */
    private static class SingleHolder {
        private final static EncryptionUtils instance = new EncryptionUtils();
    }
}
