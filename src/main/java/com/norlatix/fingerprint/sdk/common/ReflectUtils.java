package com.norlatix.fingerprint.sdk.common;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers for hidden platform classes. Every failure is logged and yields null, so a
 * device without the class or member makes the callers fall back.
 */
public class ReflectUtils {
    private static final String TAG = "ReflectUtils";

    public static Class<?> getClassFromName(String name) {
        try {
            return Class.forName(name);
        } catch (Throwable e) {
            Log.w(TAG, "class not found: " + name);
            return null;
        }
    }

    public static Method getMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        if (clazz == null) {
            return null;
        }
        try {
            Method method;
            try {
                // getDeclaredMethod finds private methods of this class only; getMethod then finds
                // public ones from supertypes.
                method = clazz.getDeclaredMethod(name, parameterTypes);
            } catch (NoSuchMethodException e) {
                method = clazz.getMethod(name, parameterTypes); // inherited public method
            }
            // Needed to call private or hidden methods; if it throws, the result is null.
            method.setAccessible(true);
            return method;
        } catch (Throwable e) {
            Log.w(TAG, "method not found: " + name);
            return null;
        }
    }

    public static Object invoke(Method method, Object receiver, Object... args) {
        if (method == null) {
            return null;
        }
        try {
            // receiver may be null for a static method. A null result can mean null returned, a
            // void method or a failure; callers can't tell which.
            return method.invoke(receiver, args);
        } catch (Throwable e) {
            Log.w(TAG, "invoke failed: " + method.getName(), e);
            return null;
        }
    }

    /** Reads a field; a null target reads a static field. */
    public static Object getMember(Class<?> clazz, Object target, String name) {
        if (clazz == null) {
            return null;
        }
        try {
            Field field;
            try {
                field = clazz.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // An inherited public field also comes from getField.
                field = clazz.getField(name); // inherited public field, e.g. an interface constant
            }
            field.setAccessible(true);
            // Primitive values come back boxed. A null target on an instance field throws, giving
            // null.
            return field.get(target);
        } catch (Throwable e) {
            Log.w(TAG, "field not found: " + name);
            return null;
        }
    }
}
