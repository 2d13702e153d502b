/*
 * Exposes keys held by a Tida backend to the java.security KeyStore API, looking them up by alias.
 * engineLoad must run first, with a null stream and a null password; it takes a backend from
 * TidaBackendFactory, and engineContainsAlias uses that backend, so engineGetEntry does too. No
 * key material is read here: engineGetKey returns a TidaPrivateKey that only records the alias,
 * and the chain is one fresh TidaCertificate. Most enumerating and mutating operations throw
 * UnsupportedOperationException.
 */
package com.norlatix.fingerprint.keystore;

import android.util.Log;

import com.norlatix.fingerprint.tida.TidaBackend;
import com.norlatix.fingerprint.tida.TidaBackendFactory;
import com.norlatix.fingerprint.sdk.common.FPConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;

public class TidaKeyStore extends KeyStoreSpi {
    private static final boolean DEBUG = FPConstants.DEBUG;
    public static final String PROVIDER_NAME = "AndroidKeyStore";
    private static final String TAG = "Norlatix_Fingerprint";
    /**
     * Stays null until engineLoad runs, so engineContainsAlias needs an earlier load.
     * engineGetEntry with a null protection parameter needs one too.
     */
    private TidaBackend backend;

    public Enumeration<String> engineAliases() {
        throw new UnsupportedOperationException();
    }

    public boolean engineContainsAlias(String alias) {
        // The backend returns a Boolean, and unboxing it with booleanValue throws
        // NullPointerException if that result is null.
        return this.backend.contains(alias).booleanValue();
    }

    public void engineDeleteEntry(String alias) throws KeyStoreException {
        throw new UnsupportedOperationException();
    }

    public Certificate engineGetCertificate(String alias) {
        if (alias == null) {
            throw new NullPointerException("alias == null");
        }
        // The alias is never checked against the backend, so any non-null alias, known or not,
        // gets a new certificate.
        return new TidaCertificate();
    }

    public String engineGetCertificateAlias(Certificate cert) {
        throw new UnsupportedOperationException();
    }

    public Certificate[] engineGetCertificateChain(String alias) {
        if (DEBUG) {
            Log.d(TAG, "engineGetCertificateChain: " + alias);
        }
        if (alias == null) {
            throw new NullPointerException("alias == null");
        }
        Certificate cert = engineGetCertificate(alias);
        if (cert == null) {
            return null;
        }
        // The returned chain always has exactly one element.
        return new Certificate[]{cert};
    }

    public Date engineGetCreationDate(String alias) {
        throw new UnsupportedOperationException();
    }

    public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
        if (DEBUG) {
            Log.d(TAG, "engineGetKey: " + alias);
        }
        if (alias == null) {
            throw new NullPointerException("alias == null");
        }
        // No lookup happens and the password is ignored. The key only carries the alias, and
        // TidaSignature later passes that alias to the backend's signInit to sign inside Tida.
        return new TidaPrivateKey(alias);
    }

    /**
     * The Tida's keys have no password, so a null protection gets the key entry, as the platform's
     * key stores give it (the JDK's default asks for a password).
     */
    public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter param)
            throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException {
        // param is tested first, so the backend is queried only when no protection is given. A
        // non-null param, or an alias the backend does not report, falls through to the
        // KeyStoreSpi default.
        if (param == null && engineContainsAlias(alias)) {
            return new KeyStore.PrivateKeyEntry((PrivateKey) engineGetKey(alias, null), engineGetCertificateChain(alias));
        }
        return super.engineGetEntry(alias, param);
    }

    public boolean engineIsCertificateEntry(String alias) {
        return false;
    }

    public boolean engineIsKeyEntry(String alias) {
        // Returns true for every alias, even one the backend does not hold, while
        // engineIsCertificateEntry is always false.
        return true;
    }

    public void engineLoad(InputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
        // Only load(null, null) is accepted. Each accepted load asks the factory again, and the
        // factory creates a new backend on every call.
        if (stream != null) {
            throw new IllegalArgumentException("InputStream not supported");
        } else if (password != null) {
            throw new IllegalArgumentException("password not supported");
        } else {
            this.backend = TidaBackendFactory.getBackend();
        }
    }

    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
        throw new UnsupportedOperationException();
    }

    public void engineSetEntry(String alias, KeyStore.Entry entry, KeyStore.ProtectionParameter param) throws KeyStoreException {
        throw new UnsupportedOperationException();
    }

    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
        throw new UnsupportedOperationException();
    }

    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
        throw new UnsupportedOperationException();
    }

    public int engineSize() {
        throw new UnsupportedOperationException();
    }

    public void engineStore(OutputStream output, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
        throw new UnsupportedOperationException();
    }
}
