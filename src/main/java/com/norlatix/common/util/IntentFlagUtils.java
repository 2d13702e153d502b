package com.norlatix.common.util;

import android.content.Intent;

import java.lang.reflect.Method;

/**
 * The MIUI flags of an intent (Intent.getMiuiFlags on MIUI); 0 elsewhere.
 */
public final class IntentFlagUtils {
    private IntentFlagUtils() {
    }

    public static int getFlags(Intent intent) {
        // Any failure, including a missing method, a null intent or a null result, returns 0.
        try {
            Method method = Intent.class.getMethod("getMiuiFlags");
            return (Integer) method.invoke(intent);
        } catch (Exception e) {
            return 0;
        }
    }
}
