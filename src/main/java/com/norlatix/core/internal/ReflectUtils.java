package com.norlatix.core.internal;

import android.util.Log;

/**
 * Reads public static fields by class name; every failure is logged and gives null.
 */
public class ReflectUtils {
    private static final String TAG = "ReflectUtils";

    public static Object getStaticField(String className, String fieldName) {
        try {
            return Class.forName(className).getField(fieldName).get(null);
        } catch (Exception e) {
            Log.d(TAG, "can't read " + className + "." + fieldName, e);
            return null;
        }
    }
}
