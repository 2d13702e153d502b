/*
 * Chooses and creates the key proxy for the device, following FingerprintManagerCreator's package
 * naming but with a no-argument constructor and no hardware check. Whatever versioned KeyProxy
 * loads is returned as is, and the fallback KeyProxy replaces it when loading fails.
 */
package com.norlatix.fingerprint.sdk.common;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class KeyProxyCreator {
    private static final String PREFIX_CLASS_NAME_KEY_PROXY = "com.norlatix.fingerprint.sdk.";
    private static final String SUFFIX_CLASS_NAME_KEY_PROXY = ".KeyProxy";
    
    /**
     * Uses the same version choice as FingerprintManagerCreator, loading
     * com.norlatix.fingerprint.sdk.<version>.KeyProxy through its public no-argument constructor.
     * Below API 23, a null buildId throws.
     */
    public static IKeyProxy create(String buildId) {
        String version;
        IKeyProxy kp;
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            version = "v23";
        } else {
            // The match ignores case, and buildId itself, lowercased below, becomes the package
            // segment, so HENNESSY yields com.norlatix.fingerprint.sdk.hennessy.KeyProxy.
            if ("hennessy".equals(buildId.toLowerCase())) {
                version = buildId;
            } else {
                version = "v22";
            }
        }

        if (!TextUtils.isEmpty(version)) {
            String fullName = new StringBuilder().append(PREFIX_CLASS_NAME_KEY_PROXY).append(version.toLowerCase())
                    .append(SUFFIX_CLASS_NAME_KEY_PROXY).toString();
            try {
                Class<?> kpClass = Class.forName(fullName);
                Constructor<?> constructor = kpClass.getConstructor();
                // A loaded class that does not implement IKeyProxy throws ClassCastException,
                // which is not caught here.
                kp = (IKeyProxy) constructor.newInstance(); 
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | NoSuchMethodException
                    | SecurityException | IllegalArgumentException | InvocationTargetException e) {
                kp = new KeyProxy();
            }
        } else {
            kp = new KeyProxy();
        }
        
        return kp;
    }
    
}
