/*
 * Creates a key pair under an alias with the named algorithm and reports success.
 */
package com.norlatix.fingerprint.sdk.common;

public interface IKeyProxy {
    boolean generateKeyPair(String alias, String keyAlg);
}
