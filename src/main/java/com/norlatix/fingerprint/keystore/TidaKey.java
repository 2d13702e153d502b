package com.norlatix.fingerprint.keystore;

import java.security.Key;

/**
 * A key kept inside the Tida backend. Its material never leaves the backend, so it has no
 * encoding; signing goes through TidaSignature by alias.
 */
public abstract class TidaKey implements Key {
    @Override
    public String getAlgorithm() {
        return "EC";
    }

    @Override
    public String getFormat() {
        // Key allows a null format and encoding for a key that has no encoding.
        return null;
    }

    @Override
    public byte[] getEncoded() {
        return null;
    }
}
