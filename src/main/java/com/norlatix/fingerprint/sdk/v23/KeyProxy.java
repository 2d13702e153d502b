/*
 * Generates a signing key pair through the "tida_keystore" provider, building the
 * KeyGenParameterSpec directly from the key name, the sign purpose and a SHA-256 digest. Only
 * whether a pair was produced is returned.
 */
package com.norlatix.fingerprint.sdk.v23;

import android.annotation.TargetApi;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import com.norlatix.fingerprint.sdk.common.IKeyProxy;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

@TargetApi(23)
public class KeyProxy implements IKeyProxy {
	private static final String TAG = "Norlatix_Fingerprint";

    @Override
    public boolean generateKeyPair(String keyName, String algorithm) {
        KeyPair keyPair = null;
        try {
            // A missing algorithm or provider, or a spec the provider rejects, is logged and leads
            // to false.
            KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm, "tida_keystore");
			// set the digest as SHA-256
            generator.initialize(new KeyGenParameterSpec.Builder(keyName, KeyProperties.PURPOSE_SIGN)
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .build());

            keyPair = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException exception) {
            Log.e(TAG, "exception", exception);
        } catch (NoSuchProviderException exception) {
            Log.e(TAG, "exception", exception);
        } catch (InvalidAlgorithmParameterException exception) {
            Log.e(TAG, "exception", exception);
        }

        // The pair itself is discarded; only the outcome is reported.
        return keyPair != null;
    }

}
