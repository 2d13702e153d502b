package com.xiaomi.jr.common.utils;

import android.content.Context;

/**
 * Conversions between dp and pixels.
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        // Rounds to nearest: 10 dp at density 2.75 is 27.5, so 28 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(Context context, float px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
