/*
 * Reads the ro.boot.hardware system property through reflection on the hidden
 * android.os.SystemProperties class and tests it against fixed prefixes. Each check reads the
 * property afresh and logs both the value and the outcome. A failed reflective read yields null,
 * which both checks treat as a non-match.
 */
package com.norlatix.fingerprint.sdk.common;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DeviceUtils {
    private static final String TAG = "DeviceUtils";
    private static final String SYSPROP_HW = "ro.boot.hardware";

    private static String get(String key) {
        return getPropertyNative(key);
    }

    /**
     * SystemProperties.get is static, so invoke ignores the class object passed as receiver; any
     * reflection failure is printed and ends in null.
     */
    private static String getPropertyNative(String key) {
        try {
            Class<?> spClass = Class.forName("android.os.SystemProperties");
            Method method = spClass.getDeclaredMethod("get", String.class);
            return (String) method.invoke(spClass, key);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        
        return null;
    }

    public static boolean isMeriHw() {
        String hw = get(SYSPROP_HW);
        Log.d(TAG, "sys prop hw:" + hw);
        // The prefix tests are case sensitive, and the emptiness check also covers the null
        // returned when the property cannot be read.
        if (!TextUtils.isEmpty(hw) && (hw.startsWith("meri") || hw.startsWith("song"))) {
            Log.d(TAG, "sys prop hw is meri or song");
            return true;
        } else {
            Log.d(TAG, "sys prop hw is not meri or song");
            return false;
        }
    }

    public static boolean isMtkHw() {
        String hw = get(SYSPROP_HW);
        Log.d(TAG, "sys prop hw:" + hw);
        if (!TextUtils.isEmpty(hw) && hw.startsWith("mt")) {
            Log.d(TAG, "sys prop hw is mtk");
            return true;
        } else {
            Log.d(TAG, "sys prop hw is not mtk");
            return false;
        }
    }
}
