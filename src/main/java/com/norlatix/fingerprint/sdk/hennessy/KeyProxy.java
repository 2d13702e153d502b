/*
 * Generates a signing key pair in the provider named tida_keystore. The keystore parameter spec is
 * built through reflection, so the framework classes are looked up only at run time.
 * getInitializeSpec finds the spec builder class, constructs it with the alias and the sign
 * purpose, sets a SHA-256 digest and builds it. generateKeyPair uses that spec when one is
 * returned and otherwise leaves the generator with its defaults.
 */
package com.norlatix.fingerprint.sdk.hennessy;

import android.text.TextUtils;
import android.util.Log;

import com.norlatix.fingerprint.sdk.common.IKeyProxy;

import java.lang.reflect.Constructor;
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

    private static final String KEY_GEN_PARAMETER_SPEC_NAME =
        "android.security.keystore.KeyGenParameterSpec";
    private static final String KEY_GEN_PARAMETER_SPEC_BUILDER_NAME =
        "android.security.keystore.KeyGenParameterSpec$Builder";
    private static final String KEY_PROPERTIES_NAME = "android.security.keystore.KeyProperties";
    private static final String PURPOSE_SIGN_NAME = "PURPOSE_SIGN";
    private static final String BUILD_NAME = "build";
    private static final String SET_DIGESTS_NAME = "setDigests";
    private static final String DIGEST_SHA256_NAME = "DIGEST_SHA256";

    /**
     * Returns null when the builder class is not found or any reflective step throws one of the
     * caught exceptions; each such failure is only logged.
     */
    private Object getInitializeSpec(String alias) {
        Object initialSpec = null;
        try {
            Class<?> smartCardParameterSpecClass = Class.forName(KEY_GEN_PARAMETER_SPEC_NAME);
            Class<?>[] aryClass = smartCardParameterSpecClass.getDeclaredClasses();
            Class<?> specbuilderClass = null;
            for (Class<?> tmpClass : aryClass) {
                // The nested builder is matched by its binary name, where $ separates the outer
                // class from the inner one.
                if (TextUtils.equals(tmpClass.getName(), KEY_GEN_PARAMETER_SPEC_BUILDER_NAME)) {
                    specbuilderClass = tmpClass;
                    break;
                }
            }
            if (specbuilderClass != null) {
                Class<?> keyPropertiesClass = Class.forName(KEY_PROPERTIES_NAME);
                Field purposeSignField = keyPropertiesClass.getDeclaredField(PURPOSE_SIGN_NAME);
                Constructor<?> specbuilderConstructor = specbuilderClass.getConstructor(String.class, int.class);
                Object specBuilder =
                    specbuilderConstructor.newInstance(alias, purposeSignField.get(keyPropertiesClass));

                Method setDigestsMethod = specbuilderClass.getMethod(SET_DIGESTS_NAME, String[].class);
                Field digestSha256Field = keyPropertiesClass.getDeclaredField(DIGEST_SHA256_NAME);
                // setDigests takes a String[] varargs, so the array is wrapped in an Object[] and
                // reaches invoke as one argument instead of being spread; the returned builder is
                // kept for the build call.
                specBuilder = setDigestsMethod.invoke(specBuilder, new Object[] { new String[] { (String) digestSha256Field.get(keyPropertiesClass) } });

                Method buildMethod = specbuilderClass.getMethod(BUILD_NAME);
                buildMethod.invoke(specBuilder);
                initialSpec = buildMethod.invoke(specBuilder);
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Exception", e);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "Exception", e);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "Exception", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Exception", e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception", e);
        } catch (InstantiationException e) {
            Log.e(TAG, "Exception", e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "Exception", e);
        }

        return initialSpec;
    }

    @Override
    public boolean generateKeyPair(String alias, String keyType) {
        KeyPairGenerator keyGenerator;
        KeyPair generatedKeyPair = null;
        try {
            keyGenerator = KeyPairGenerator.getInstance(keyType, "tida_keystore");
            // A null spec, from a failed reflective lookup, skips initialize and leaves the
            // generator with its defaults.
            AlgorithmParameterSpec alParaSpec = (AlgorithmParameterSpec) getInitializeSpec(alias);
            if (alParaSpec != null) {
                keyGenerator.initialize(alParaSpec);
            }

            generatedKeyPair = keyGenerator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "exception", e);
        } catch (NoSuchProviderException e) {
            Log.e(TAG, "exception", e);
        } catch (InvalidAlgorithmParameterException e) {
            Log.e(TAG, "exception", e);
        }

        // The result is true only when a key pair was produced; any of the three caught exceptions
        // leaves it null and yields false.
        return generatedKeyPair != null;
    }
}
