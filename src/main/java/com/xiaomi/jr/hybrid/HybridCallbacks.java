package com.xiaomi.jr.hybrid;

/**
 * The name some features use for {@link HybridInvoker}'s callback type.
 */
public class HybridCallbacks {
    /**
     * Empty subclass, so an instance can be registered and dispatched as a
     * HybridInvoker.HybridCallback.
     */
    public static class HybridCallback extends HybridInvoker.HybridCallback {
    }
}
