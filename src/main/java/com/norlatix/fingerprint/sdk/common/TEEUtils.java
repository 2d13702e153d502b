/*
 * Loads the native tida library once when the class initializes and records whether that worked.
 * getFpIds passes straight to the native call, which throws UnsatisfiedLinkError if the library
 * did not load, so callers can check isTidaLibReady first.
 */
package com.norlatix.fingerprint.sdk.common;

import android.util.Log;

public class TEEUtils {
    private static final String TAG = "Norlatix_Fingerprint";
    
    private static boolean sTidaLibReady = false;
    static {
        try {
            System.loadLibrary("tida");
            sTidaLibReady = true;
            Log.i(TAG, "Tida so is ready!");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            Log.e(TAG, "Tida so is not ready!");
        }
    }

    private static  native String nativeGetFpIds();
    
    public static String getFpIds() {
        return nativeGetFpIds();
    }
    
    public static boolean isTidaLibReady() {
        return sTidaLibReady;
    }
}
