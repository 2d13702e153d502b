package com.xiaomi.jr.common.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers; lookups that fail give null instead of throwing.
 */
public class ReflectUtils {

    public static Class<?> forName(String name) {
        try {
            return Class.forName(name);
        } catch (Throwable e) {
            return null;
        }
    }

    public static Method getMethod(Class<?> clazz, String name, Class<?>[] parameterTypes) {
        if (clazz == null) {
            return null;
        }
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (Throwable e) {
                // try the superclass
            }
        }
        return null;
    }

    public static Object invoke(Method method, Object receiver, Object... args) {
        try {
            return method.invoke(receiver, args);
        } catch (Throwable e) {
            return null;
        }
    }

    public static Object invokeMethod(Class<?> clazz, String name, Class<?>[] parameterTypes, Object receiver, Object... args) {
        Method method = getMethod(clazz, name, parameterTypes == null ? new Class<?>[0] : parameterTypes);
        return method != null ? invoke(method, receiver, args) : null;
    }

    public static Object callMethod(Class<?> clazz, String name, Class<?>[] parameterTypes, Object receiver, Object... args) {
        return invokeMethod(clazz, name, parameterTypes, receiver, args);
    }

    @SuppressWarnings("unchecked")
    public static <T> T callMethod(Object receiver, Class<T> returnType, String name, Class<?>[] parameterTypes, Object... args) {
        return (T) invokeMethod(receiver.getClass(), name, parameterTypes, receiver, args);
    }

    public static Field findField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (Throwable e) {
                // try the superclass
            }
        }
        return null;
    }

    public static Field getField(Class<?> clazz, String name) {
        return findField(clazz, name);
    }

    public static Field getDeclaredField(Class<?> clazz, String name) {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (Throwable e) {
            return null;
        }
    }

    public static Object getFieldValue(Field field, Object receiver) {
        try {
            return field.get(receiver);
        } catch (Throwable e) {
            return null;
        }
    }

    public static void setFieldValue(Field field, Object receiver, Object value) {
        try {
            field.set(receiver, value);
        } catch (Throwable e) {
            // left unchanged
        }
    }
}
