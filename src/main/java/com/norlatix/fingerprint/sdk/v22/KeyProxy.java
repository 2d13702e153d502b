/*
 * Builds a signing key pair through the "tida_keystore" provider, reaching the keystore parameter
 * classes only by reflection. generateKeyPair asks getInitializeSpec for a KeyGenParameterSpec.
 * That spec comes from the nested Builder class, constructed with the key name and the
 * PURPOSE_SIGN constant, given SHA-256 as its digest, and then built. Any reflection failure is
 * logged and yields null, and the generator then runs with the provider's defaults.
 */
package com.norlatix.fingerprint.sdk.v22;

import android.text.TextUtils;
import android.util.Log;

import com.norlatix.fingerprint.sdk.common.IKeyProxy;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;

public class KeyProxy implements IKeyProxy {
    private static final String TAG = "Norlatix_Fingerprint";
    private static final String KEY_PROPERTIES_NAME = "android.security.keystore.KeyProperties";
    private static final String DIGEST_SHA256_NAME = "DIGEST_SHA256";
    private static final String PURPOSE_SIGN_NAME = "PURPOSE_SIGN";
    private static final String KEY_GEN_PARAMETER_SPEC_NAME = "android.security.keystore.KeyGenParameterSpec";
    private static final String KEY_GEN_PARAMETER_SPEC_BUILDER_NAME = "android.security.keystore.KeyGenParameterSpec$Builder";
    private static final String SET_DIGESTS_NAME = "setDigests";
    private static final String BUILD_NAME = "build";

    /**
     * Returns the built spec as a plain Object, so nothing here names the keystore types at
     * compile time. The result is null if the Builder is not among the declared classes or if any
     * lookup or call throws.
     */
    private Object getInitializeSpec(String keyName) {
        Object spec = null;
        try {
            Class<?> keyGenSpecClass = Class.forName(KEY_GEN_PARAMETER_SPEC_NAME);
            Class<?> spec22Builder = null;
            // The builder is matched by its binary name with a dollar sign, because getName on a
            // nested class reports it in that form.
            for (Class<?> clazz : keyGenSpecClass.getDeclaredClasses()) {
                if (TextUtils.equals(clazz.getName(), KEY_GEN_PARAMETER_SPEC_BUILDER_NAME)) {
                    spec22Builder = clazz;
                    break;
                }
            }

            if (spec22Builder != null) {
                Class<?> keyPropertiesClass = Class.forName(KEY_PROPERTIES_NAME);

                // The static PURPOSE_SIGN value is read and passed as the int argument of the
                // Builder(String, int) constructor. For a static field, the object given to get is
                // ignored.
                Field digestsField = keyPropertiesClass.getDeclaredField(PURPOSE_SIGN_NAME);
                Object keyProperties = spec22Builder.getConstructor(String.class, int.class)
                        .newInstance(keyName, digestsField.get(keyPropertiesClass));

                // setDigests takes a String array, so the SHA-256 name is wrapped in a String[]
                // inside an Object[]; this keeps invoke from treating the array as its whole
                // argument list. The builder that setDigests returns is the target of build.
                Object digests = spec22Builder
                        .getMethod(SET_DIGESTS_NAME, String[].class)
                        .invoke(keyProperties, new Object[]{new String[]{(String)keyPropertiesClass.getDeclaredField(DIGEST_SHA256_NAME).get(keyPropertiesClass)}});
                Method builder = spec22Builder.getMethod(BUILD_NAME);

                builder.invoke(digests);
                // The value from this build call becomes the spec that is returned.
                spec = builder.invoke(digests);
            }
        } catch (ClassNotFoundException exception) {
            Log.e(TAG, "Exception", exception);
        } catch (NoSuchMethodException exception) {
            Log.e(TAG, "Exception", exception);
        } catch (NoSuchFieldException exception) {
            Log.e(TAG, "Exception", exception);
        } catch (IllegalAccessException exception) {
            Log.e(TAG, "Exception", exception);
        } catch (IllegalArgumentException exception) {
            Log.e(TAG, "Exception", exception);
        } catch (InstantiationException exception) {
            Log.e(TAG, "Exception", exception);
        } catch (InvocationTargetException exception) {
            Log.e(TAG, "Exception", exception);
        }

        return spec;
    }

    @Override
    public boolean generateKeyPair(String keyName, String algorithm) {
        KeyPair keyPair = null;
        try {
            // If no provider named "tida_keystore" is registered, this throws
            // NoSuchProviderException, which is logged and reported as false like the other caught
            // failures.
            KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm, "tida_keystore");
            AlgorithmParameterSpec spec = (AlgorithmParameterSpec) getInitializeSpec(keyName);
            // A null spec means the reflective build failed, so initialize is skipped and the
            // provider's own defaults apply.
            if (null != spec) {
                generator.initialize(spec);
            }

            keyPair = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException exception) {
            Log.e(TAG, "exception", exception);
        } catch (NoSuchProviderException exception) {
            Log.e(TAG, "exception", exception);
        } catch (InvalidAlgorithmParameterException exception) {
            Log.e(TAG, "exception", exception);
        }

        // True only when generateKeyPair returned a pair; the pair itself is discarded here.
        return keyPair != null;
    }

}
