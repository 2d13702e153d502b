/*
 * Operations every Tida backend offers: alias lookup, key generation, fingerprint-id query, key
 * removal, and signing as signInit, signUpdate calls, then sign.
 */
package com.norlatix.fingerprint.tida;

import java.security.KeyPair;

public interface TidaBackend {
    Boolean contains(String alias);

    KeyPair generateKeyPair(String alias, String algorithm);

    String getFpIds() throws NoSuchMethodException;

    int removeAllKey();

    byte[] sign();

    void signInit(String alias, String algorithm);

    void signUpdate(byte[] input, int offset, int len);
}
