package com.jalvirex.android.rxandmvplib.rxnetwork.net;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;

/**
 * Raw classes and resolved supertypes of declared parameter types, for NetWorkBuilder; Gson's
 * type resolution does the work.
 */
final class Types {

    private Types() {
    }

    static Class<?> getRawType(Type type) {
        return $Gson$Types.getRawType(type);
    }

    /** The supertype of context (whose raw class is contextRawType), e.g. Map<String, String> of a HashMap<String, String>. */
    static Type getSupertype(Type context, Class<?> contextRawType, Class<?> supertype) {
        // Asking for the context's own class returns the context unchanged.
        if (supertype == contextRawType) {
            return context;
        }
        return $Gson$Types.resolve(context, contextRawType, genericSupertype(contextRawType, supertype));
    }

    private static Type genericSupertype(Class<?> rawType, Class<?> toResolve) {
        Class<?>[] interfaces = rawType.getInterfaces();
        // getInterfaces and getGenericInterfaces list the same interfaces in the same order, so
        // one index serves both.
        for (int i = 0; i < interfaces.length; i++) {
            if (interfaces[i] == toResolve) {
                return rawType.getGenericInterfaces()[i];
            } else if (toResolve.isAssignableFrom(interfaces[i])) {
                // The target is reached through an inherited interface: resolve one level at a
                // time down the chain.
                return $Gson$Types.resolve(rawType.getGenericInterfaces()[i], interfaces[i],
                        genericSupertype(interfaces[i], toResolve));
            }
        }
        // Interfaces are never walked through a superclass.
        if (!rawType.isInterface() && rawType.getSuperclass() != null
                && toResolve.isAssignableFrom(rawType.getSuperclass())) {
            if (rawType.getSuperclass() == toResolve) {
                return rawType.getGenericSuperclass();
            }
            return $Gson$Types.resolve(rawType.getGenericSuperclass(), rawType.getSuperclass(),
                    genericSupertype(rawType.getSuperclass(), toResolve));
        }
        // With no generic path found, the raw target class itself is returned.
        return toResolve;
    }
}
