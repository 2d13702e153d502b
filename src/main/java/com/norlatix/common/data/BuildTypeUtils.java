package com.norlatix.common.data;

import android.os.Build;

/**
 * The kind of MIUI build, as its incremental version names it: stable builds are "V12.5.1...",
 * weekly development builds are dated "21.6.9", alpha builds say "ALPHA".
 */
public final class BuildTypeUtils {
    private BuildTypeUtils() {
    }

    private static String version() {
        // A null incremental version is read as empty, which matches no kind.
        return Build.VERSION.INCREMENTAL == null ? "" : Build.VERSION.INCREMENTAL;
    }

    public static boolean isAlphaBuild() {
        return version().toUpperCase(java.util.Locale.ROOT).contains("ALPHA");
    }

    public static boolean isDevelopmentBuild() {
        // Alpha is checked first, so an alpha build is never also a development or stable build.
        return !isAlphaBuild() && version().matches("\\d+\\.\\d+\\.\\d+.*");
    }

    public static boolean isStableBuild() {
        // Only an upper-case V counts: "V12.5.1" is stable, "21.6.9" is not.
        return !isAlphaBuild() && version().matches("V\\d+.*");
    }
}
