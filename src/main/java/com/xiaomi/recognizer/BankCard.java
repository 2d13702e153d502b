/*
 * Static Java front for the native bank card recognizer library, which is loaded when the class
 * initializes. initilizeModule must run with the app's assets before detection; mInstantialize
 * records that it did, and destroyModule releases native state only while the flag is set.
 * PredictControll checks isInstantialize before calling detect, and pause and reset are forwarded
 * straight to the native side.
 */
package com.xiaomi.recognizer;

import android.content.res.AssetManager;

public class BankCard {
    public static final boolean IS_DEBUG;
    /**
     * Volatile because recognition threads read it while another thread may set it.
     */
    private static volatile boolean mInstantialize = false;

    public static boolean isInstantialize() {
        return mInstantialize;
    }

    public static void initilizeModule(AssetManager assets) {
        nativeInitilizeModule(assets);
        // Set only after native initialization returns, so an exception thrown there leaves the
        // flag false.
        mInstantialize = true;
    }

    public static void destroyModule() {
        if (mInstantialize) {
            nativeDestroyModule();
            mInstantialize = false;
        }
    }

    public static void pause() {
        nativePause();
    }

    public static void reset() {
        nativeReset();
    }

    public static boolean resultDefinite(float[] _result, int pos) {
        // Reads the two adjacent floats at pos and pos+1 as the related and difference
        // probabilities, so pos+1 must lie within the array.
        return nativeResultDefinite(_result[pos], _result[pos + 1]);
    }

    public static RecognizeResult detect(final byte[] srcBuf, final int srcWidth, final int srcHeight,
                                         final int rotateWidth, final int rotateHeight) {
        return nativeDetect(srcBuf, srcWidth, srcHeight, rotateWidth, rotateHeight);
    }

    public static boolean isDebug() {
        return nativeIsDebug();
    }

    private static native void nativeInitilizeModule(AssetManager assets);

    private static native void nativeDestroyModule();

    private static native void nativePause();

    private static native void nativeReset();

    private static native boolean nativeResultDefinite(float relatedProb, float diffProb);

    private static native RecognizeResult nativeDetect(final byte[] srcBuf, final int srcWidth, final int srcHeight,
                                                       final int rotateWidth, final int rotateHeight);

    private static native boolean nativeIsDebug();

    static {
        // The library must load before IS_DEBUG is computed, because isDebug is a native call.
        System.loadLibrary("BankCardRecognizer");
        IS_DEBUG = isDebug();
    }
}
