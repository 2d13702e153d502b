/*
 * Decides whether a TLS peer is accepted for a hostname, optionally pinning it to a certificate
 * stored per domain. verify reads the peer chain, then looks up a DomainCrt record in the
 * runtime's DomainCertStore. In strong mode a missing store or record rejects the peer. In lenient
 * mode it falls back to OkHttp's standard hostname check. When a record exists, the stored
 * certificate is loaded and checked for expiry and hostname. Then at least one certificate in the
 * peer chain must match it. The optional Callback hears about expiry and failures.
 */
package com.syvonix.lib.applet.sign;

import com.syvonix.lib.applet.db.entity.DomainCrt;
import okhttp3.internal.tls.OkHostnameVerifier;
import com.syvonix.lib.applet.main.AppletRuntime;
import com.syvonix.lib.applet.modules.domain.DomainCertStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.security.cert.X509Certificate;

import org.jetbrains.annotations.Nullable;

public final class FinAppletHostnameVerifier implements HostnameVerifier {
    /**
     * May be null, so every notification below is guarded.
     */
    private final Callback callback;

    public FinAppletHostnameVerifier(@Nullable Callback callback) {
        this.callback = callback;
    }

    public FinAppletHostnameVerifier() {
        this(null);
    }

    /**
     * With no store, null is passed to loadCertificate; verify treats a null certificate as a
     * failure.
     */
    private java.security.cert.X509Certificate getLocalCertificate(DomainCrt domainCrt) {
        DomainCertStore domainCertStore = AppletRuntime.Companion.getDomainCertStore();
        return Base64Util.loadCertificate(domainCertStore == null ? null : domainCertStore.getCertInputStream(domainCrt));
    }

    /**
     * Three outcomes: false rejects, true accepts pending the caller's default check, and null
     * means the stored certificate is usable and pinning must decide.
     */
    private Boolean verifyLocalCertificate(String hostname, DomainCrt domainCrt, java.security.cert.X509Certificate localCertificate, boolean strongVerify) {
        // Expiry is reported in both modes. Strong mode then rejects, while lenient mode skips
        // pinning and relies on the default check alone.
        if (domainCrt.getExpired()) {
            if (strongVerify) {
                if (callback != null) {
                    callback.onExpired();
                }
                return false;
            }

            if (callback != null) {
                callback.onExpired();
            }

            return true;
        }


        // The stored certificate must itself cover the hostname, or pinning against it would be
        // meaningless.
        if (!OkHostnameVerifier.INSTANCE.verify(hostname, localCertificate)) {
            if (callback != null) {
                callback.onFailure();
            }
            return false;
        }
        return null;
    }

    private boolean verifyDefault(@Nullable String hostname, @Nullable SSLSession session) {
        if (hostname == null || session == null) {
            return false;
        }
        return OkHostnameVerifier.INSTANCE.verify(hostname, session);
    }

    /**
     * true表示严格验证
     */
    private boolean isStrongVerify(String domain) {
        return AppletRuntime.Companion.isStrongVerify(domain);
    }

    @Override
    public boolean verify(@Nullable String hostname, @Nullable SSLSession session) {
        X509Certificate[] certificates = null;
        try {
            // The legacy javax chain is used; a SSLPeerUnverifiedException is only logged and
            // leaves the chain null, which is rejected next.
            certificates = session == null ? null : session.getPeerCertificateChain();
        } catch (SSLPeerUnverifiedException e) {
            e.printStackTrace();
        }
        // Without a peer certificate chain the peer cannot be identified
        if (certificates == null || certificates.length == 0) {
            return false;
        }

        DomainCertStore domainCertStore = AppletRuntime.Companion.getDomainCertStore();
        DomainCrt domainCrt = (domainCertStore == null)
                ? null
                : domainCertStore.findDomainCrt(hostname);

        // Strong mode demands a stored record, while lenient mode without one returns OkHttp's
        // default result.
        boolean strongVerify = isStrongVerify(hostname);
        if (strongVerify) {
            if (domainCertStore == null) {
                if (callback != null) {
                    callback.onFailure();
                }
                return false;
            } else {
                if (domainCrt == null) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                    return false;
                }
            }
        } else {
            if (domainCertStore == null) {
                return verifyDefault(hostname, session);
            } else {
                if (domainCrt == null) {
                    return verifyDefault(hostname, session);
                }
            }
        }

        java.security.cert.X509Certificate localCertificate = getLocalCertificate(domainCrt);
        if (localCertificate == null) {
            if (callback != null) {
                callback.onFailure();
            }
            return false;
        }
        Boolean verifyResult = verifyLocalCertificate(hostname, domainCrt, localCertificate, strongVerify);
        if (verifyResult != null) {
            // Only an expired record in lenient mode reaches here with true.
            return verifyResult && verifyDefault(hostname, session);
        }

        // Accepted if any chain entry matches the stored certificate. For a chain [leaf,
        // intermediate] whose intermediate matches, this returns true without the default hostname
        // check.
        boolean containCert = false;
        for (X509Certificate serverCertificate : certificates) {
            if (Base64Util.certificatesMatch(localCertificate, serverCertificate)) {
                containCert = true;
                break;
            }
        }
        if (!containCert) {
            if (callback != null) {
                callback.onFailure();
            }
            return false;
        }
        return containCert;
    }


    public interface Callback {
        void onExpired();

        void onFailure();
    }
}
