package com.xiaomi.jr.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.xiaomi.jr.common.os.SystemProperties2;

/**
 * Facts about the device and its MIUI system.
 */
public class DeviceUtils2 {
    /**
     * Whether the app runs on a tablet, fixed when the class loads.
     */
    public static final boolean isTablet =
            Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    public static final boolean IS_TABLET = isTablet;

    public static String getMiuiVersionName() {
        return SystemProperties2.get("ro.miui.ui.version.name");
    }

    public static boolean isMiui() {
        return !TextUtils.isEmpty(getMiuiVersionName());
    }

    public static boolean isMiuiDevice() {
        return isMiui() || "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * On MIUI the app reads device information through the system's own providers.
     */
    public static boolean isLocalMode() {
        return isMiui();
    }

    public static int getSdkVersion() {
        return SystemProperties2.getInt("ro.miui.ui.version.code", 0);
    }

    public static boolean isDebugDevice() {
        return "1".equals(SystemProperties2.get("ro.debuggable"));
    }

    public static boolean isFingerprintCapable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isEidSupported() {
        return isMiui() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Devices sold outside mainland China (a MIUI region other than CN).
     */
    public static boolean isRestrictedRegion(Context context) {
        String region = SystemProperties2.get("ro.miui.region");
        return !TextUtils.isEmpty(region) && !"CN".equalsIgnoreCase(region);
    }

    public static boolean isExemptDevice() {
        return "1".equals(SystemProperties2.get("ro.miui.cts"));
    }
}
