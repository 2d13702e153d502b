package com.xiaomi.jr.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.bouncycastle.x509.X509V1CertificateGenerator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

/**
 * The signature rules that the start's licence-type check rests on: unsigned and test-signed
 * packages are not release-signed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppInfoUtils2Test {

    /**
     * X509V1CertificateGenerator is deprecated in Bouncy Castle.
     */
    @SuppressWarnings("deprecation")
    private static Signature certificate(String subject) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        X509V1CertificateGenerator cert = new X509V1CertificateGenerator();
        cert.setSerialNumber(BigInteger.ONE);
        cert.setIssuerDN(new X500Principal(subject));
        cert.setSubjectDN(new X500Principal(subject));
        // Valid from the epoch until 86400000 ms (24 h) from now.
        cert.setNotBefore(new Date(0));
        cert.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        cert.setPublicKey(keys.getPublic());
        cert.setSignatureAlgorithm("SHA256withRSA");
        return new Signature(cert.generate(keys.getPrivate()).getEncoded());
    }

    private static Application signedWith(Signature... signatures) {
        Application app = RuntimeEnvironment.getApplication();
        // Edits the package's PackageInfo in place, so AppInfoUtils2 reads these signatures for
        // the shared application.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = signatures;
        return app;
    }

    @Test
    public void unsignedPackageIsNeitherReleaseNorTestSigned() {
        // No arguments gives an empty signatures array, not null.
        Application app = signedWith();
        assertFalse(AppInfoUtils2.isReleaseSigned(app));
        assertFalse(AppInfoUtils2.isTestSigned(app));
    }

    @Test
    public void debugCertificateIsTestSignedOnly() throws Exception {
        Application app = signedWith(certificate("CN=Android Debug, O=Android, C=US"));
        assertTrue(AppInfoUtils2.isTestSigned(app));
        assertFalse(AppInfoUtils2.isReleaseSigned(app));
    }

    @Test
    public void ownCertificateIsReleaseSigned() throws Exception {
        Application app = signedWith(certificate("CN=MiFinance Release, O=Example, C=CN"));
        assertTrue(AppInfoUtils2.isReleaseSigned(app));
        assertFalse(AppInfoUtils2.isTestSigned(app));
    }
}
