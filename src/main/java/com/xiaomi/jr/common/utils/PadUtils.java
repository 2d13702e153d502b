/*
 * Classifies the device as pad or phone, reports orientation, and reads or adds MIUI intent flags
 * by reflection. isPad drives isPhone, and addMiuiFlags does nothing on phones; getMiuiFlags
 * returns 0 off MIUI.
 */
package com.xiaomi.jr.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import java.lang.reflect.Method;

/**
 * define the related methods of if device is pad or phone.
 */
public class PadUtils {
    protected PadUtils() {
    }

    public static final int ADD_FLAG_MASK = 0x00000008;

    /**
     * Evaluated once at class load from Build.DEVICE. A match on any of the three listed names
     * makes isPad true regardless of screen size.
     */
    private final static boolean isPadDevice = "enuma".equals(android.os.Build.DEVICE)
            || "elish".equals(android.os.Build.DEVICE)||"nabu".equals(android.os.Build.DEVICE);

    /**
     * Determine if the current device is the phone.
     */
    public static boolean isPhone() {
        return !isPad();
    }

    /**
     * Determine if the current device is the pad.
     */
    public static boolean isPad() {
        if (isPadDevice) {
            return true;
        }
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // Computes the smallest width in dp, rounded by adding 0.5. For example, 1600x2560 at
        // density 2.0 gives 800 (a pad), while 1080x2400 at 2.75 gives 393 (a phone).
        int smallestWidth = (int) (Math.min(dm.widthPixels, dm.heightPixels) / dm.density + 0.5f);
        return smallestWidth >= 600;
    }

    public static boolean isLandscape(Context context) {
        // Any exception yields false. isPortrait behaves the same way, so both can return false
        // together.
        try {
            Configuration cfg = context.getResources().getConfiguration();
            return cfg.orientation == Configuration.ORIENTATION_LANDSCAPE;
        } catch (Exception ignore) {
        }

        return false;
    }

    public static void addMiuiFlags(Intent intent, int flagMask) {
        if (isPhone()) {
            return;
        }

        if (intent == null) {
            return;
        }

        try {
            // Any failure in the reflective lookup or call is printed and swallowed, leaving the
            // intent unchanged.
            Class claz = Class.forName(Intent.class.getName());
            Method addMiuiFlagsMethod = claz.getMethod("addMiuiFlags", int.class);
            addMiuiFlagsMethod.setAccessible(true);
            addMiuiFlagsMethod.invoke(intent, flagMask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isPortrait(Context context) {
        try {
            Configuration cfg = context.getResources().getConfiguration();
            return cfg.orientation == Configuration.ORIENTATION_PORTRAIT;
        } catch (Exception ignore) {
        }
        return false;
    }

    public static int getMiuiFlags(Intent intent) {
        if (!DeviceUtils2.isMiui()) {
            return 0;
        }
        // A null reflective result maps to 0, so callers can always treat the value as a bit mask.
        Integer ret = ReflectUtils.callMethod(intent, int.class, "getMiuiFlags", null);
        return ret == null ? 0 : ret;
    }
}
