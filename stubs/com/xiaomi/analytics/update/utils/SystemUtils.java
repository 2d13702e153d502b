// Stand-in for the MIUI analytics SDK's SystemUtils: where updates are allowed (MIUI builds in mainland China).
package com.xiaomi.analytics.update.utils;

import android.content.Context;

import java.lang.reflect.Method;

public class SystemUtils {
    private static String prop(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isInternational() {
        String region = prop("ro.miui.region");
        return !region.isEmpty() && !"CN".equalsIgnoreCase(region);
    }

    /**
     * Updates need MIUI; elsewhere they are restricted.
     */
    public static boolean isUpdateRestricted(Context context, String tag) {
        boolean restricted = prop("ro.miui.ui.version.name").isEmpty();
        if (restricted) {
            Logger.d(tag, "update restricted: not MIUI");
        }
        return restricted;
    }

    public static boolean isPatchUpdateAllowed() {
        return !isInternational();
    }
}
