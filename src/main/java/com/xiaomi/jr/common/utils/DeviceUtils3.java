package com.xiaomi.jr.common.utils;

import android.content.res.Resources;

/**
 * Whether the app runs on a tablet, fixed when the class loads.
 */
public class DeviceUtils3 {
    /**
     * Read once at class load; 600 dp is the smallest width counted as a tablet.
     */
    public static final boolean isTablet =
            Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    public static final boolean IS_TABLET = isTablet;
}
