package com.xiaomi.jr.qrcodescanner;

import android.content.Context;

/**
 * The screen metrics the scanner lays its scan window out with.
 */
public class DisplayDataHolder {
    public static float density;
    public static int densityDpi;
    public static int screenWidthInPixels;
    public static int screenHeightInPixels;
    public static int screenWidthInDp;
    public static int screenHeightInDp;

    public static int px2dp(Context context, float px) {
        // Rounds to the nearest dp: 301 px at density 2 gives 150.5 + 0.5 = 151. Reads the density
        // from the context, not from the static field.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
