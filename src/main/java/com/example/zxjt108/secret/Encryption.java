/*
 * Declares a cipher contract: an init call that reports success, key-based string encryption and
 * decryption, stream wrappers tied to a file path, and a query for the current encryption key.
 */
package com.example.zxjt108.secret;

import java.io.InputStream;
import java.io.OutputStream;

public interface Encryption {
    public boolean init();

    String encrypt(String key, String toEncrypt) throws Exception;
    String decrypt(String key, String decode) throws Exception;

    OutputStream decrypt(String filePutPath, OutputStream Outputinstream) throws Exception;
    InputStream encrypt(String inputPath, InputStream inputinstream) throws Exception;
    String getCurrentEncryptKey();
}
