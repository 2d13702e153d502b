/*
 * DEBUG is fixed at class load and is true if either payment_debug marker file exists;
 * VERSION_CODE.M mirrors API level 23.
 */
package com.norlatix.fingerprint.sdk.common;

import java.io.File;

public class FPConstants {
    public static final String TAG = "Norlatix_Fingerprint";
    public static final boolean DEBUG = new File("/data/system/payment_debug").exists() ||
            new File("/sdcard/payment_debug").exists();
    
    public class VERSION_CODE {
        public static final int M = 23;
    }
}
