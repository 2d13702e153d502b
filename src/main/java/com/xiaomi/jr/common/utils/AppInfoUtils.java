package com.xiaomi.jr.common.utils;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * The anonymous device identifier (OAID) that MIUI offers through its own id provider.
 */
public class AppInfoUtils {
    private static final String PROVIDER = "com.android.id.impl.IdProviderImpl";

    public static boolean isSupported() {
        return ReflectUtils.forName(PROVIDER) != null;
    }

    public static String getInfo(Context context) {
        try {
            Class<?> clazz = Class.forName(PROVIDER);
            Method method = clazz.getMethod("getOAID", Context.class);
            Object id = method.invoke(clazz.newInstance(), context);
            return id != null ? id.toString() : "";
        } catch (Throwable e) {
            return "";
        }
    }
}
