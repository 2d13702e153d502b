package com.jalvirex.android.rxandmvplib;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

/**
 * Checks of service interfaces and their generic types for NetWorkBuilder.
 */
public final class Utils {

    private Utils() {
    }

    /** A service must be an interface of its own, extending no other interface. */
    public static <T> void validateServiceInterface(Class<T> service) {
        if (!service.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        // getInterfaces lists only directly declared interfaces, and any one of them rejects the
        // service.
        if (service.getInterfaces().length > 0) {
            throw new IllegalArgumentException("API interfaces must not extend other interfaces.");
        }
    }

    /** Whether the type holds a type variable or wildcard anywhere. */
    public static boolean hasUnresolvableType(Type type) {
        if (type instanceof Class<?>) {
            return false;
        }
        if (type instanceof ParameterizedType) {
            for (Type argument : ((ParameterizedType) type).getActualTypeArguments()) {
                if (hasUnresolvableType(argument)) {
                    return true;
                }
            }
            return false;
        }
        if (type instanceof GenericArrayType) {
            return hasUnresolvableType(((GenericArrayType) type).getGenericComponentType());
        }
        // Example: List<String> and String[] give false; List<? extends T> and T[] give true.
        return type instanceof TypeVariable || type instanceof WildcardType;
    }

    /** The index-th type argument, or the upper bound of a wildcard there. */
    public static Type getParameterUpperBound(int index, ParameterizedType type) {
        Type[] types = type.getActualTypeArguments();
        // Negative or too large indexes fail here with the valid range in the message.
        if (index < 0 || index >= types.length) {
            throw new IllegalArgumentException(
                    "Index " + index + " not in range [0," + types.length + ") for " + type);
        }
        Type paramType = types[index];
        if (paramType instanceof WildcardType) {
            // Only the first upper bound is used; "?" and "? super X" both give Object.
            return ((WildcardType) paramType).getUpperBounds()[0];
        }
        return paramType;
    }
}
