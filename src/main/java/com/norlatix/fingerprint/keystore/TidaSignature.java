/*
 * Routes a Signature operation either to the Tida backend or to a platform Signature, chosen by
 * the key passed at init. engineInitSign with a TidaPrivateKey sets state 3 and starts signing in
 * the backend under the key's alias. Any other private key sets state 1, and engineInitVerify sets
 * state 2; both of these go through a platform Signature for algorithm. engineUpdate forwards data
 * to the route that state names, and engineSign uses the platform delegate only in state 1. The
 * nested subclasses differ only in the algorithm they set.
 */
package com.norlatix.fingerprint.keystore;

import android.util.Log;

import com.norlatix.fingerprint.tida.TidaBackend;
import com.norlatix.fingerprint.tida.TidaBackendFactory;
import com.norlatix.fingerprint.sdk.common.FPConstants;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;

public class TidaSignature extends SignatureSpi {
    private static final String TAG = "Norlatix_Fingerprint";
    private static final boolean DEBUG = FPConstants.DEBUG;
    /**
     * Set by each nested subclass's constructor. It is passed both to Signature.getInstance and to
     * backend.signInit.
     */
    protected String algorithm;
    /**
     * Taken from the factory when each instance is built, separately from any key store's backend.
     */
    private TidaBackend backend = TidaBackendFactory.getBackend();
    /**
     * Written by engineSetParameter and returned by engineGetParameter whatever name is asked for.
     */
    private Object parameter;
    /**
     * Platform delegate for states 1 and 2. It is null in state 3 and after reset.
     */
    private Signature signature;
    // 0: not initialized, 1: software sign, 2: software verify, 3: Tida sign
    private int state;

    /**
     * Sets algorithm and, in debug builds, logs. The other nested classes do exactly the same.
     */
    public static class DefaultSignature extends TidaSignature {
        public DefaultSignature() {
            this.algorithm = "";
            if (TidaSignature.DEBUG) {
                Log.d(TAG, "");
            }
        }
    }

    public static class DefaultSignatureB extends TidaSignature {
        public DefaultSignatureB() {
            this.algorithm = "";
            if (TidaSignature.DEBUG) {
                Log.d(TAG, "");
            }
        }
    }

    public static class DefaultSignatureC extends TidaSignature {
        public DefaultSignatureC() {
            this.algorithm = "";
            if (TidaSignature.DEBUG) {
                Log.d(TAG, "");
            }
        }
    }

    public static class DefaultSignatureD extends TidaSignature {
        public DefaultSignatureD() {
            this.algorithm = "";
            if (TidaSignature.DEBUG) {
                Log.d(TAG, "");
            }
        }
    }

    /**
     * Package-private, so code outside this package creates instances only through the nested
     * subclasses.
     */
    TidaSignature() {
    }

    /**
     * Runs at the start of each init, so a state or delegate left by an earlier init never carries
     * over.
     */
    private void reset() {
        this.state = 0;
        this.signature = null;
    }

    protected final Object engineGetParameter(String param) throws InvalidParameterException {
        return this.parameter;
    }

    protected final void engineInitSign(PrivateKey key) throws InvalidKeyException {
        if (DEBUG) {
            Log.d(TAG, "engineInitSign " + this.algorithm);
        }
        reset();
        if (key instanceof TidaPrivateKey) {
            this.state = 3;
            // No local delegate is kept on this path, because the backend holds the operation and
            // knows it only by the alias the key carries.
            this.backend.signInit(((TidaPrivateKey) key).getAlias(), this.algorithm);
            return;
        }
        this.state = 1;
        try {
            // Any failure, including an unknown algorithm name, is wrapped as InvalidKeyException
            // to keep the declared exception type.
            this.signature = Signature.getInstance(this.algorithm);
            this.signature.initSign(key);
        } catch (Exception e) {
            throw new InvalidKeyException(e);
        }
    }

    protected final void engineInitVerify(PublicKey key) throws InvalidKeyException {
        reset();
        try {
            this.signature = Signature.getInstance(this.algorithm);
            this.signature.initVerify(key);
            // state changes only after initVerify succeeds, so a failed init leaves state 0 from
            // reset.
            this.state = 2;
        } catch (Exception e) {
            throw new InvalidKeyException("init exception");
        }
    }

    protected final void engineSetParameter(String param, Object value) throws InvalidParameterException {
        this.parameter = value;
    }

    protected final byte[] engineSign() throws SignatureException {
        if (DEBUG) {
            Log.d(TAG, "engineSign" + this.algorithm);
        }
        if (this.state == 1) {
            // Only state 1 uses the platform delegate; every other state asks backend.sign for the
            // result.
            return this.signature.sign();
        }
        return this.backend.sign();
    }

    protected final void engineUpdate(byte input) throws SignatureException {
        // Wraps the byte in a one-element array, so single-byte updates go through the same state
        // switch.
        engineUpdate(new byte[]{input}, 0, 1);
    }

    protected final boolean engineVerify(byte[] signature) throws SignatureException {
        if (signature == null) {
            // Rejects null with a SignatureException before signature.length would be read.
            throw new SignatureException("null input");
        }
        return engineVerify(signature, 0, signature.length);
    }

    protected final void engineUpdate(byte[] input, int offset, int len) throws SignatureException {
        if (DEBUG) {
            Log.d(TAG, "engineUpdate" + this.algorithm);
        }
        // A zero-length update returns at once without checking state, so it is accepted even
        // before init.
        if (len != 0) {
            switch (this.state) {
                case 1:
                case 2:
                    this.signature.update(input, offset, len);
                    return;
                case 3:
                    this.backend.signUpdate(input, offset, len);
                    return;
                default:
                    throw new SignatureException("not initialized");
            }
        }
    }

    protected final boolean engineVerify(byte[] signature, int offset, int len) throws SignatureException {
        // Calls the platform delegate directly, so it relies on an earlier engineInitVerify having
        // set it.
        return this.signature.verify(signature, offset, len);
    }
}
