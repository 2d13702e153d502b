package com.lorvatix.mobile.sipedit;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.accessibility.AccessibilityManager;

/**
 * Screen, accessibility and timing helpers of the secure keyboard. An instance is a restartable
 * stopwatch in milliseconds.
 */
public class EditUtils {

    /**
     * uptimeMillis does not count deep sleep, so elapsed() leaves out time the device slept.
     * Timing starts at construction.
     */
    private long start = SystemClock.uptimeMillis();

    public static double dpToPx(Context context, double dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float dipToPx(Context context, float dip) {
        return dip * context.getResources().getDisplayMetrics().density;
    }

    public static boolean isLargeScreen(Context context) {
        // SIZE_MASK keeps only the size bits. LARGE and XLARGE both count as large.
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isAccessibilityEnabled(AccessibilityManager manager) {
        // Touch exploration must be on as well, not just accessibility in general.
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    /** Release builds (not debuggable) keep the keyboard's window out of screenshots. */
    public static boolean isSecureMode(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    /** The text of an error code of the secure input; language 1 is English, any other Chinese. */
    public static String getErrorMessage(int code, int language) {
        boolean english = language == 1;
        switch (code) {
            case 0x20031001:
                return english ? "The input is shorter than the minimum length" : "输入长度小于最小长度";
            case 0x20031002:
                return english ? "No input" : "没有输入";
            case 0x20031003:
                return english ? "No server random" : "缺少服务端随机数";
            case 0x20031004:
                return english ? "Encryption failed" : "加密失败";
            default:
                // Unknown codes show the number in decimal, for example "Error 42".
                return (english ? "Error " : "错误 ") + code;
        }
    }

    public void restart() {
        start = SystemClock.uptimeMillis();
    }

    public long elapsed() {
        return SystemClock.uptimeMillis() - start;
    }
}
