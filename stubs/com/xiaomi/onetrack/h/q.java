// Stand-in for the OneTrack SDK's internal logger (obfuscated name q): b logs a warning, c an
// error.
package com.xiaomi.onetrack.h;

public class q {
    public static void b(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    public static void c(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
