/*
 * Reads static fields by reflection, giving bundles their settings from each package's generated
 * BuildConfig.
 */
package com.norlatix.core.internal;

import android.util.Log;

import java.lang.reflect.Field;

public class BundleUtils {

    private static final String TAG = "BundleUtils";

    /**
     * Reads a public static field of <packageName>.BuildConfig. For example, "com.norlatix.core" with
     * BUNDLE_NAME gives "walletcore".
     */
    public static Object readBuildConfigValue(String packageName, String fieldName) {
        return readStaticField(packageName + ".BuildConfig", fieldName);
    }

    /**
     * Each failure stage logs at debug level and leaves the result null, so callers get null
     * whether the class, the field or the read failed.
     */
    private static Object readStaticField(String qualifiedClassName, String fieldName) {
        Class<?> clazz = null;
        Field field = null;

        try {
            clazz = Class.forName(qualifiedClassName);
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "can't find class", e);
        }

        if (clazz != null) {
            try {
                field = clazz.getField(fieldName);
            } catch (NoSuchFieldException e) {
                Log.d(TAG, "can't find field" + qualifiedClassName + "." + fieldName, e);
            }
        }

        Object value = null;
        if (field != null) {
            try {
                // A null receiver works because the field is static.
                value = field.get(null);
            } catch (Exception e) {
                Log.d(TAG, "can't find string value from field", e);
            }
        }

        return value;
    }
}
