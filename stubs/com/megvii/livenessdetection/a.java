package com.megvii.livenessdetection;

/* Stand-in for the Megvii liveness SDK's (obfuscated) detector settings, which are not served by
 * Maven Central. Holds only the action timeout the Detector stand-in applies; built by a_2.a(). */
public class a {
    /** Milliseconds a detection action may take before the detector reports a timeout. */
    public final long timeout;

    a(long timeout) {
        this.timeout = timeout;
    }

    /** Builder of the settings, with the SDK's default action timeout. */
    public static class a_2 {
        private long timeout = 10000;

        public a a() {
            return new a(timeout);
        }
    }
}
