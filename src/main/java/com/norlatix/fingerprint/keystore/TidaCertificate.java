/*
 * Supplies a placeholder certificate of type "Tida" that carries a new TidaPublicKey and encodes
 * as the bytes of its type string, which getType().getBytes() turns into bytes with the platform
 * default charset. Neither verify overload can succeed, because both end in
 * UnsupportedOperationException.
 */
package com.norlatix.fingerprint.keystore;

import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;

public class TidaCertificate extends Certificate {
    private PublicKey mPublicKey;

    public TidaCertificate() {
        super("Tida");
        this.mPublicKey = new TidaPublicKey();
    }

    public byte[] getEncoded() throws CertificateEncodingException {
        return getType().getBytes();
    }

    public PublicKey getPublicKey() {
        return this.mPublicKey;
    }

    /**
     * Both overloads reach the same UnsupportedOperationException through the two-argument form.
     */
    public void verify(PublicKey key) {
        verify(key, "");
    }

    public void verify(PublicKey key, String sigProvider) {
        throw new UnsupportedOperationException("Unsupported");
    }

    public String toString() {
        return "TidaCertificate";
    }
}
