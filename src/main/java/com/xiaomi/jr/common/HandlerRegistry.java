/*
 * Maps integer types to handlers; invoke passes its arguments to the handler registered for a
 * type, and returns null if there is none.
 */
package com.xiaomi.jr.common;

import android.util.SparseArray;

public class HandlerRegistry {
    private static SparseArray<Handler> handlers = new SparseArray<>();

    public static void registerHandler(int type, Handler handler) {
        handlers.put(type, handler);
    }

    public static Object invoke(int type, Object... params) {
        Handler handler = handlers.get(type);
        return handler != null ? handler.handle(params) : null;
    }

    public interface Handler {
        Object handle(Object... params);
    }
}
