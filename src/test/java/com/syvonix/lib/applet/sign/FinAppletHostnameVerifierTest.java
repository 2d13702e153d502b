package com.syvonix.lib.applet.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.db.entity.DomainCrt;
import com.syvonix.lib.applet.main.AppletRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLSession;

/**
 * The applet's HTTPS host check: a domain it holds no certificate for gets the usual check; one it
 * holds a certificate for that the licence service did not decode is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class FinAppletHostnameVerifierTest {

    /** A self-signed certificate of secure.test (DER, base64). */
    private static final String CERT = "MIIBmjCCAUGgAwIBAgIUS5FgkfJN4zvcFGTKGRjVvbZmmyEwCgYIKoZIzj0EAwIwFjEUMBIGA1UEAwwLc2VjdXJlLnRlc3QwIBcNMjYxMjEzMTE1NDQzWhgPMjEyNjExMTkxMTU0NDNaMBYxFDASBgNVBAMMC3NlY3VyZS50ZXN0MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAE332muiTzDBTi5ziA9fXTbldpBj/OjOx4Q+Qi6ZkeMdEj82vQ8+hgADkb19Qv6vcGj6ilBC5JR70B4wA3wYyGuqNrMGkwHQYDVR0OBBYEFCaApkTW026+6rSE2gx7LQqoQ769MB8GA1UdIwQYMBaAFCaApkTW026+6rSE2gx7LQqoQ769MA8GA1UdEwEB/wQFMAMBAf8wFgYDVR0RBA8wDYILc2VjdXJlLnRlc3QwCgYIKoZIzj0EAwIDRwAwRAIgFxGVW1hQxa+ROnYw0055i2ZQEjRMZkGzTjxikNbEdhYCIBlSbcRAwWLEF88qfZyotsrhWyg0UyfhipIUJ/MP37AF";

    @Test
    public void undecodedCertificateRefusesItsDomain() throws Exception {
        // The peer's chain: this one certificate.
        final Certificate[] peer = {CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.decode(CERT, Base64.DEFAULT)))};
        // A proxy session that answers only getPeerCertificates and getPeerCertificateChain; the
        // latter is an array holding one null. Every other method returns null.
        SSLSession session = (SSLSession) Proxy.newProxyInstance(SSLSession.class.getClassLoader(), new Class<?>[]{SSLSession.class},
                (proxy, method, args) -> "getPeerCertificates".equals(method.getName()) ? peer
                        : "getPeerCertificateChain".equals(method.getName()) ? new javax.security.cert.X509Certificate[1] : null);
        // The verifier is never handed this runtime, yet the domain certificates set on it below
        // change the verifier's answer.
        AppletRuntime runtime = new AppletRuntime(new FinAppInfo(), new FinAppConfig.Builder().build());
        final List<String> told = new ArrayList<>();
        FinAppletHostnameVerifier verifier = new FinAppletHostnameVerifier(new FinAppletHostnameVerifier.Callback() {
            @Override public void onExpired() { told.add("expired"); }
            @Override public void onFailure() { told.add("failure"); }
        });

        // With no domain certificates held, the usual hostname check applies. The certificate
        // matches secure.test, so that host passes and other.test fails.
        assertTrue(verifier.verify("secure.test", session));
        assertFalse(verifier.verify("other.test", session));

        // the group holds a certificate of the domain, which the licence service refused to decode
        runtime.getDomainCertStore().setDomainCrts(Collections.singletonList(new DomainCrt("https://secure.test/", null, false)));
        // Once the runtime holds the undecoded certificate, the same host and session are refused
        // and onFailure is told.
        assertFalse(verifier.verify("secure.test", session));
        // Only one report: the earlier refusal of other.test told the callback nothing.
        assertEquals(Collections.singletonList("failure"), told);
    }
}
