package com.xiaomi.jr.scaffold.app;

/**
 * Holds the app lifecycle that the application sets in its main process.
 */
public class MiFiAppLifecycle {
    /**
     * Null until setImpl is called, and only set in the main process.
     */
    private static MiFiAppLifecycleImpl sImpl;

    public static void setImpl(MiFiAppLifecycleImpl impl) {
        sImpl = impl;
    }

    public static MiFiAppLifecycleImpl get() {
        return sImpl;
    }
}
