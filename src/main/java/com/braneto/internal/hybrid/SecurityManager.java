package com.braneto.internal.hybrid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Checks a remote config before it is used: it must not be past its expiry time, and its signature
 * over the content must verify with the public key of a certificate the app is signed with.
 */
public class SecurityManager {
    private final Config config;
    private final Context context;

    public SecurityManager(Config config, Context context) {
        this.config = config;
        this.context = context;
    }

    /**
     * A config without an expiry time counts as expired.
     */
    public boolean isExpired() {
        // Compares against the device clock in milliseconds; a time equal to now already counts as
        // expired.
        return config.getExpires() <= System.currentTimeMillis();
    }

    public boolean isValidSignature() {
        if (config.getSignature() == null || config.getContent() == null) {
            return false;
        }
        try {
            // Invalid Base64 throws IllegalArgumentException, which the catch below turns into
            // false.
            byte[] signature = Base64.decode(config.getSignature(), Base64.DEFAULT);
            // The app's own signing certificates supply the keys, so a config verifies only if
            // signed by the holder of a matching private key.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures == null) {
                return false;
            }
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            // One signer whose key verifies is enough.
            for (Signature appSignature : info.signatures) {
                X509Certificate cert = (X509Certificate) factory.generateCertificate(
                        new ByteArrayInputStream(appSignature.toByteArray()));
                PublicKey key = cert.getPublicKey();
                java.security.Signature verifier = java.security.Signature.getInstance("SHA256withRSA");
                verifier.initVerify(key);
                // Verified over the UTF-8 bytes of the content text; any change to that text fails
                // verification.
                verifier.update(config.getContent().getBytes("UTF-8"));
                if (verifier.verify(signature)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any failure, such as an unknown package or a bad certificate, counts as invalid.
            return false;
        }
        return false;
    }
}
