package com.norlatix.fingerprint.keystore;

import java.security.Provider;

/**
 * The "tida_keystore" security provider: the key store, key pair generators and signatures
 * backed by the Tida backend, looked up by FPDataWrapper through KeyStore.getInstance and
 * Signature.getInstance.
 */
public final class TidaKeyStoreProvider extends Provider {
    public static final String NAME = "tida_keystore";

    public TidaKeyStoreProvider() {
        super(NAME, 1.0, "Tida key store provider");
        put("KeyStore.AndroidKeyStore", TidaKeyStore.class.getName());
        put("KeyPairGenerator.EC", TidaKeyPairGenerator.DefaultKeyPairGenerator.class.getName());
        put("KeyPairGenerator.RSA", TidaKeyPairGenerator.RsaKeyPairGenerator.class.getName());
        put("Signature.SHA256withECDSA", TidaSignature.DefaultSignature.class.getName());
    }
}
