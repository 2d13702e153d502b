/* Stand-in for the maker's licensed certificate manager (not served by Maven Central). Its
 * licence check stays in force: no licence key exists for this build, so getInstance refuses every
 * licence and Message60003 answers "ctfManager为空". createP10 makes a real RSA key pair and
 * PKCS#10 request (BouncyCastle) for a manager that was granted. */
package com.jalvirex.account.v4.mobile.account.certificate;

import android.content.Context;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.security.auth.x500.X500Principal;

public class CertificateManager {
    private KeyPair keyPair;

    private CertificateManager() {
    }

    /** @return null: the licence can't be verified, so it is refused */
    public static CertificateManager getInstance(Context context, String license) {
        return null;
    }

    @SuppressWarnings("deprecation")
    public String createP10(Context context, String userId, String signAlgorithm, int keySize) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(keySize);
        keyPair = generator.generateKeyPair();
        org.bouncycastle.jce.PKCS10CertificationRequest request = new org.bouncycastle.jce.PKCS10CertificationRequest(
                signAlgorithm, new X500Principal("CN=" + userId), keyPair.getPublic(), null, keyPair.getPrivate());
        return Base64.encodeToString(request.getEncoded(), Base64.NO_WRAP);
    }
}
