package com.xiaomi.jr.common;

import android.util.SparseArray;

public class HandlerRegistry {
    private static SparseArray<Handler3> handlers = new SparseArray<>();

    /**
     * Registering a second handler for the same type replaces the first.
     */
    public static void registerHandler(int type, Handler3 handler) {
        handlers.put(type, handler);
    }

    /**
     * Returns null both when no handler is registered and when the handler itself returns null.
     */
    public static Object invoke(int type, Object... params) {
        Handler3 handler = handlers.get(type);
        return handler != null ? handler.handle(params) : null;
    }

    public interface Handler3 {
        Object handle(Object... params);
    }
}
