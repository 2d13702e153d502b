package com.jalvirex.android.rxandmvplib.rxnetwork.net;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

/**
 * Generic type helpers of NetWorkBuilder's parameter checks.
 */
final class Types {
    private Types() {
    }

    /** The class behind a type: List for List&lt;String&gt;, Object for a type variable. */
    static Class<?> getRawType(Type type) {
        if (type instanceof Class<?>) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof GenericArrayType) {
            return java.lang.reflect.Array.newInstance(
                    getRawType(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
        }
        if (type instanceof TypeVariable || type instanceof WildcardType) {
            return Object.class;
        }
        throw new IllegalArgumentException("Unexpected type " + type);
    }

    /**
     * How context (whose class is contextRawType) declares supertype, e.g. Map&lt;String, String&gt;
     * for a HashMap&lt;String, String&gt; parameter; the raw supertype when no generic form is found.
     */
    static Type getSupertype(Type context, Class<?> contextRawType, Class<?> supertype) {
        if (!supertype.isAssignableFrom(contextRawType)) {
            throw new IllegalArgumentException(contextRawType + " is not a " + supertype);
        }
        if (contextRawType == supertype) {
            return context;
        }
        for (Type parent : contextRawType.getGenericInterfaces()) {
            Class<?> raw = getRawType(parent);
            if (supertype.isAssignableFrom(raw)) {
                return getSupertype(parent, raw, supertype);
            }
        }
        Type parent = contextRawType.getGenericSuperclass();
        if (parent != null && supertype.isAssignableFrom(getRawType(parent))) {
            return getSupertype(parent, getRawType(parent), supertype);
        }
        return supertype;
    }
}
