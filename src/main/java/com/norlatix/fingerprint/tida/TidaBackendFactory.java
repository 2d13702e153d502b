/*
 * Chooses a Tida backend anew on every getBackend call, trying NativeTidaBackend first and then
 * MiuiTidaBackend, and returns null if neither can be created. backendName labels only the first
 * choice and is never overwritten.
 */
package com.norlatix.fingerprint.tida;

import android.util.Log;

import com.norlatix.fingerprint.sdk.common.ContextHolder;

public class TidaBackendFactory {
    public static String backendName;

    public static TidaBackend getBackend() {
        TidaBackend backend = NativeTidaBackend.create(ContextHolder.getContext());
        if (backend == null) {
            backend = MiuiTidaBackend.create();
        }
        recordBackendName(backend);
        Log.d("Norlatix_Fingerprint", "TidaCreator getInstance: " + backendName);
        return backend;
    }

    private static void recordBackendName(TidaBackend backend) {
        // Only the first call sets the name, so a later call that picks a different backend keeps
        // the old label.
        if (backendName == null) {
            if (backend instanceof NativeTidaBackend) {
                backendName = "NativeTida";
            } else if (backend instanceof MiuiTidaBackend) {
                backendName = "";
            } else {
                // Reached when both creates return null, since null is an instance of neither
                // class.
                backendName = "NullTida";
            }
        }
    }
}
