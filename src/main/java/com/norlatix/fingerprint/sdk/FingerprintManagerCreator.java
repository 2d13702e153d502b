/*
 * Picks and creates the fingerprint manager for the running device. An API-level and build-id
 * check chooses a version package name, and reflection loads that package's FingerprintManager
 * with the caller's Context. The no-op FingerprintManager takes its place whenever loading fails
 * or the loaded manager reports no hardware, so a normal return never yields null.
 */
package com.norlatix.fingerprint.sdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.norlatix.fingerprint.sdk.common.IFingerprintManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class FingerprintManagerCreator {
    private static final String PREFIX_CLASS_NAME_FINGERPRINT_MANAGER = "com.norlatix.fingerprint.sdk.";
    private static final String SUFFIX_CLASS_NAME_FINGERPRINT_MANAGER = ".FingerprintManager";
    
    /**
     * Loads com.norlatix.fingerprint.sdk.<version>.FingerprintManager by reflection. For example, on
     * API 23 and above this is com.norlatix.fingerprint.sdk.v23.FingerprintManager. The class must
     * have a public constructor taking a Context.
     */
    public static IFingerprintManager create(Context context, String buildId) {
        String version;
        IFingerprintManager fm;
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            version = "v23";
        } else {
            // The match ignores case, but buildId itself becomes the package segment and is
            // lowercased below, so a build id of HENNESSY selects
            // com.norlatix.fingerprint.sdk.hennessy.FingerprintManager.
            if ("hennessy".equals(buildId.toLowerCase())) {
                version = buildId;
            } else {
                version = "v22";
            }
        }

        if (!TextUtils.isEmpty(version)) {
            String fullName = new StringBuilder().append(PREFIX_CLASS_NAME_FINGERPRINT_MANAGER).append(version.toLowerCase())
                    .append(SUFFIX_CLASS_NAME_FINGERPRINT_MANAGER).toString();
            try {
                Class<?> fmClass = Class.forName(fullName);
                Constructor<?> constructor = fmClass.getConstructor(Context.class);
                // The loaded class must implement IFingerprintManager, because a
                // ClassCastException from this cast is not among the caught types and reaches the
                // caller.
                fm = (IFingerprintManager) constructor.newInstance(context); 
                // A manager that loads but finds no hardware is dropped, so a false
                // isHardwareDetected on the result means either no hardware or no loadable
                // implementation.
                if (!fm.isHardwareDetected()) {
                    fm = new FingerprintManager();
                }
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | NoSuchMethodException
                    | SecurityException | IllegalArgumentException | InvocationTargetException e) {
                fm = new FingerprintManager();
            }
        } else {
            fm = new FingerprintManager();
        }
        
        return fm;
    }
    
}
