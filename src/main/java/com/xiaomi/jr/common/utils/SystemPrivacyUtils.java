/*
 * Reports whether MIUI's invisible-mode property is set, and picks out permission requests that
 * include camera, microphone or location permissions.
 */
package com.xiaomi.jr.common.utils;

import android.Manifest;
import android.text.TextUtils;

import com.xiaomi.jr.common.os.SystemProperties2;

public class SystemPrivacyUtils {

    private SystemPrivacyUtils() {
    }

    private static final String INVISIBLE_MODE_PROP = "persist.sys.invisible_mode";

    /**
     * 0: 不开启，即默认模式
     * 1：开启极致隐私模式
     */
    public static boolean isInvisibleMode() {
        if (!DeviceUtils2.isMiui()) {
            return false;
        }
        // Off MIUI the property is never read. On MIUI only the value 1 counts, with 0 as the
        // default.
        return 1 == SystemProperties2.getInt(INVISIBLE_MODE_PROP, 0);
    }

    public static String[] filterSensitivePermissions(String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            return null;
        }
        // Returns the whole input array, not just the matching entries, as soon as one listed
        // permission appears; for example, {CAMERA, INTERNET} returns both. With no match, or with
        // empty or null input, it returns null.
        for (String permission : permissions) {
            if (TextUtils.equals(permission, Manifest.permission.RECORD_AUDIO)
                    || TextUtils.equals(permission, Manifest.permission.CAMERA)
                    || TextUtils.equals(permission, Manifest.permission.ACCESS_FINE_LOCATION)
                    || TextUtils.equals(permission, Manifest.permission.ACCESS_COARSE_LOCATION)
                    || TextUtils.equals(permission, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                return permissions;
            }
        }
        return null;
    }
}
