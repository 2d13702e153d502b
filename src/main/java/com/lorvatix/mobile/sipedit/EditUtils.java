package com.lorvatix.mobile.sipedit;

import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.accessibility.AccessibilityManager;

/**
 * Screen, accessibility and timing helpers of the secure keyboard. An instance is a restartable
 * stopwatch in milliseconds.
 */
public class EditUtils {

    private long start = SystemClock.uptimeMillis();

    public static double dpToPx(Context context, double dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float dipToPx(Context context, float dip) {
        return dip * context.getResources().getDisplayMetrics().density;
    }

    public static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isAccessibilityEnabled(AccessibilityManager manager) {
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    public void restart() {
        start = SystemClock.uptimeMillis();
    }

    public long elapsed() {
        return SystemClock.uptimeMillis() - start;
    }
}
