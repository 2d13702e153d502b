package com.xiaomi.jr.common.os;

import java.lang.reflect.Method;

/**
 * Reads system properties through the hidden android.os.SystemProperties.
 */
public class SystemProperties2 {

    public static String get(String key) {
        return get(key, "");
    }

    public static String get(String key, String def) {
        try {
            // The class is hidden from the SDK, so it is reached by reflection; any failure
            // returns def.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            return (String) method.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }

    public static int getInt(String key, int def) {
        try {
            // A missing property returns def as text, and a non-numeric value also falls back to
            // def.
            return Integer.parseInt(get(key, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
