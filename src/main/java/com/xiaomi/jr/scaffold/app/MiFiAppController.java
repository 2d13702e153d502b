package com.xiaomi.jr.scaffold.app;

/**
 * Holds the app controller (clear cache, exit, restart) that the application sets at start.
 */
public class MiFiAppController {
    /**
     * Null until setImpl is called; get() returns null before then.
     */
    private static MiFiAppControllerImpl sImpl;

    public static void setImpl(MiFiAppControllerImpl impl) {
        sImpl = impl;
    }

    public static MiFiAppControllerImpl get() {
        return sImpl;
    }
}
