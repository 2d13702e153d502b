package compat.os;

import java.lang.reflect.Method;

/**
 * Reads system properties through the hidden android.os.SystemProperties; a failed read gives
 * the default.
 */
public final class SystemProperties {
    private SystemProperties() {
    }

    public static String get(String key) {
        return get(key, "");
    }

    /**
     * Any reflection failure, such as a missing class or method or denied access, gives def.
     */
    public static String get(String key, String def) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }

    public static int getInt(String key, int def) {
        try {
            // A blank or non-numeric value gives def. trim lets " 5 " parse as 5.
            return Integer.parseInt(get(key, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
