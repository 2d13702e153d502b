package com.syvonix.lib.applet.main.load;

/**
 * Hands a step of the applet's start (of a sub package, if given) to the start's loader, with the
 * default arguments of IFinAppletLoader.recordEvent for each bit of mask set.
 */
public final class AppletEventSender {

    public static final Companion Companion = new Companion();

    private AppletEventSender() {
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Bit 2 of mask drops packageName, bit 4 uses the current time and bit 8 clears isSync.
         * Bit 1 stands for event, which has no default.
         */
        public void sendEvent(IFinAppletLoader loader, String event, String packageName, long time, boolean isSync,
                              int mask, Object marker) {
            IFinAppletLoader.DefaultImpls.recordEvent(loader, event, packageName, time, isSync, mask, marker);
        }
    }
}
