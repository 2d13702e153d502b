/*
 * Debounces taps with one shared static timestamp.
 */
package com.norlatix.eid.util;

/**
 * 公共类
 */
public class ToolsUtil {
    // 上次点击时间
    public static long lastClickTime;
    private final static int MIN_DELAY_TIME = 600;

    private ToolsUtil() {
    }

    /**
     * 防止快速多次点击
     */
    public static boolean isFastClick() {
        // Returns true when less than 600 ms have passed since the previous call. Every call
        // resets the timestamp, so taps 500 ms apart keep returning true. The first call sees
        // lastClickTime 0 and returns false.
        boolean flag = true;
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime) >= MIN_DELAY_TIME) {
            flag = false;
        }
        lastClickTime = currentClickTime;
        return flag;
    }


}
