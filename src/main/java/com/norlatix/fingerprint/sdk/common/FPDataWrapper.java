/*
 * Builds a device key chain on a dedicated keystore provider and turns its signatures into JSON
 * records or sign responses. The constructor installs a fresh TidaKeyStoreProvider, picks an
 * IKeyProxy for Build.PRODUCT and stores the application context. Keys are created through that
 * proxy but are looked up and used through the provider's AndroidKeyStore keystore. The ATTK key
 * signs the ASK alias for registration, the ASK key signs a per-user BAK alias for binding, and a
 * user's BAK key signs caller text in getSignInfo.
 */
package com.norlatix.fingerprint.sdk.common;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.norlatix.fingerprint.keystore.TidaKeyStoreProvider;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

public class FPDataWrapper {
    private static final String TAG = "Norlatix_Fingerprint";
    
    private static final String KEY_ALG = "ec";
    // key store aliases
    private static final String ALIAS_ASK = "ask.miwallet";
    private static final String ALIAS_ATTK = "attk";
    /**
     * A BAK alias is this prefix followed by the raw user id with no separator, so distinct ids
     * give distinct aliases and a null id becomes the text null.
     */
    private static final String ALIAS_BAK_PREFIX = "bak.miwallet.";
    
    /**
     * Set only by the constructor; false means the provider was not found in the Security list
     * after registration.
     */
    private boolean mIsTidaProviderReady = false;
    private IKeyProxy mKeyProxy;

    public FPDataWrapper(Context context) {
        mIsTidaProviderReady = loadTidaProvider();
        mKeyProxy = KeyProxyCreator.create(Build.PRODUCT);
        ContextHolder.setContext(context.getApplicationContext());
    }

    private static boolean findTidaProvider() {
        boolean findTidaProvider = false;
        for (Provider p : Security.getProviders()) {
            if ("tida_keystore".equals(p.getName())) {
                findTidaProvider = true;
                Log.i(TAG, "Provider tida exists!");
                break;
            }
        }
        return findTidaProvider;
    }

    /**
     * Generation is left entirely to the proxy, and the fallback KeyProxy always returns false, so
     * every generate call fails when no version-specific proxy loads.
     */
    private boolean generate(String alias) {
        return mKeyProxy.generateKeyPair(alias, KEY_ALG);
    }

    private boolean generateASK() {
        Log.d(TAG, "generateASK");
        return generate(ALIAS_ASK);
    }

    private boolean generateBAK(String userId) {
        Log.d(TAG, "generateBAK");
        return generate(getBAKAlias(userId));
    }

    private String getBAKAlias(String userId) {
        return ALIAS_BAK_PREFIX + userId;
    }

    /**
     * Opens the provider's keystore on each call; false means either that the alias is absent or
     * that the keystore could not be opened.
     */
    private boolean isKeyContains(String alias) {
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore", "tida_keystore");
            ks.load(null);
            return ks.containsAlias(alias);
        } catch (KeyStoreException e) {
            Log.e(TAG, "exception", e);
        } catch (NoSuchProviderException e) {
            Log.e(TAG, "exception", e);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "exception", e);
        } catch (CertificateException e) {
            Log.e(TAG, "exception", e);
        } catch (IOException e) {
            Log.e(TAG, "exception", e);
        }
        
        return false;
    }

    private static boolean loadTidaProvider() {
        boolean tidaProvider = false;

        // Removing first makes sure the new provider instance is the one registered, since
        // addProvider leaves an already installed provider of the same name in place.
        Security.removeProvider("tida_keystore");
        Security.addProvider(new TidaKeyStoreProvider());
        tidaProvider = findTidaProvider();

        return tidaProvider;
    }

    /**
     * Signs the default-charset bytes of data with SHA256withECDSA under the alias's private key
     * and returns the signature bytes as a String that callers parse as a text record. Null means
     * the entry was missing or an exception was logged.
     */
    private String sign(String data, String alias) {
        String sign = null;
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore", "tida_keystore");
            ks.load(null);
            KeyStore.Entry entry = ks.getEntry(alias, null);
            if (entry == null) {
                Log.e(TAG, "Failed to get PrivateKeyEntry");
                return null;
            }
            if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                Log.e(TAG, "Not an instance of PrivateKeyEntry");
            }
            Signature sig = Signature.getInstance("SHA256withECDSA", "tida_keystore");
            sig.initSign(((KeyStore.PrivateKeyEntry)entry).getPrivateKey());
            sig.update(data.getBytes());
            byte[] bSign = sig.sign();
            // An empty result ends as failure in every caller: the bind and register paths check
            // isEmpty, and getSignInfo finds only one part.
            sign = bSign != null ? new String(bSign) : "";
        } catch (KeyStoreException e) {
            Log.e(TAG, "exception", e);
        } catch (CertificateException e) {
            Log.e(TAG, "exception", e);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "exception", e);
        } catch (IOException e) {
            Log.e(TAG, "exception", e);
        } catch (UnrecoverableEntryException e) {
            Log.e(TAG, "exception", e);
        } catch (InvalidKeyException e) {
            Log.e(TAG, "exception", e);
        } catch (SignatureException e) {
            Log.e(TAG, "exception", e);
        } catch (NoSuchProviderException e) {
            Log.e(TAG, "exception", e);
        } catch (Exception e) {
            Log.e(TAG, "exception", e);
        }
        
        return sign;
    }

    // signs the ASK alias with the ATTK key
    private String signASK() {
        Log.d(TAG, "signASK");
        return sign(ALIAS_ASK, ALIAS_ATTK);
    }

    // signs the BAK alias with the ASK key
    private String signBAK(String userId) {
        Log.d(TAG, "signBAK");
        return sign(getBAKAlias(userId), ALIAS_ASK);
    }

    /**
     * Creates a BAK pair for the user, signs its alias with the ASK key and parses the result as a
     * BAK record. Without an ASK entry, signing returns null, so registration has to come first.
     */
    public String getDeviceBindInfo(String userId) {
        Log.d(TAG, "getDeviceBindInfo");
        if (!generateBAK(userId)) {
            Log.e(TAG, "Failed to generateBAK!");
            return null;
        }
        String sign = signBAK(userId);
        if (TextUtils.isEmpty(sign)) {
            Log.e(TAG, "Failed to signBAK!");
            return null;
        }
        return TEESignUtils.parseStringToJsonString(sign, TEESignUtils.PARSE_TYPE_BAK);
    }

    /**
     * Follows the same flow one level up: a new ASK pair is signed with the existing ATTK key and
     * the result is parsed as an ASK record.
     */
    public String getDeviceRegisterInfo() {
        Log.d(TAG, "getDeviceRegisterInfo");
        if (!generateASK()) {
            Log.e(TAG, "Failed to generateASK!");
            return null;
        }
        String sign = signASK();
        if (TextUtils.isEmpty(sign)) {
            Log.e(TAG, "Failed to signASK!");
            return null;
        }
        return TEESignUtils.parseStringToJsonString(sign, TEESignUtils.PARSE_TYPE_ASK);
    }

    public String getFingerprintSet() {
        Log.d(TAG, "getFingerprintSet");
        return TEEUtils.getFpIds();
    }

    /**
     * Splits the BAK signature of plainText on '&' into fingerprint id and cipher. For example,
     * 3&abc gives mFpId 3 and mCipher abc, while a&b&c (three parts) gives null, and so does a&
     * because split drops the trailing empty part and leaves one.
     */
    public FPSignRspInfo getSignInfo(String userId, String plainText) {
        Log.d(TAG, "getSignInfo");
        String signInfo = sign(plainText, getBAKAlias(userId));
        if (signInfo != null) {
            String[] splitInfo = signInfo.split("&");
            if (splitInfo.length == 2) {
                return new FPSignRspInfo(splitInfo[0], splitInfo[1]);
            }
        }
        return null;
    }
    
    public boolean isAskContains() {
        return isKeyContains(ALIAS_ASK);
    }

    public boolean isBakContains(String userId) {
        return isKeyContains(getBAKAlias(userId));
    }

    public boolean isTidaProviderReady() {
        return mIsTidaProviderReady;
    }
}
