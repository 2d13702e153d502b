/*
 * Fallback proxy that KeyProxyCreator uses when no versioned class loads; it never creates a key.
 */
package com.norlatix.fingerprint.sdk.common;

public class KeyProxy implements IKeyProxy {
    
    @Override
    public boolean generateKeyPair(String alias, String keyAlg) {
        return false;
    }

}
