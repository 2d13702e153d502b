package com.norlatix.common.data;

import android.os.Build;

/**
 * What the device's platform allows.
 */
public class DeviceInfoHelper {
    /** AsyncTask runs serially by default since Honeycomb; a thread pool is there from then on. */
    public static boolean canExecuteInParallel() {
        // True on every device from API level 11 on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
