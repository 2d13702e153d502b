// Stand-in for the ID-card OCR SDK's entry point (not served). Its initialisation is a licence
// check against the vendor, which can't be had here: it always refuses, and the recogniser then
// stays unusable. Recognition goes through the SDK's recognisers in the tree (BaseSDK,
// OnlyCompleteSDK) and so through the native engine's stand-in. Not the vendor's code.
package com.pelrofen.idcardscan.sdk;

import android.content.Context;

import com.pelrofen.idcardscan.sdk.key.BaseSDK;
import com.pelrofen.idcardscan.sdk.key.OnlyCompleteSDK;

public class IDCardScanSDK {
    public static final int LICENCE_REFUSED = -1;
    public static final int NOT_INITIALISED = -2;

    private boolean initialised;

    public int initIDCardScan(Context context, String appKey) {
        initialised = false;
        return LICENCE_REFUSED;
    }

    public ResultData recognize(byte[] data, int width, int height, String imageFolder) {
        return recognize(data, width, height, imageFolder, 0);
    }

    /** mode 1 keeps only complete cards (OnlyCompleteSDK), any other mode takes any card. */
    public ResultData recognize(byte[] data, int width, int height, String imageFolder, int mode) {
        if (!initialised) {
            return null;
        }
        if (mode == 1) {
            return new OnlyCompleteSDK() {
                ResultData run() {
                    return recognize(data, width, height, imageFolder);
                }
            }.run();
        }
        return new BaseSDK() {
            ResultData run() {
                return recognize(data, width, height, imageFolder);
            }
        }.run();
    }

    /** Card corners in the frame; none without the native engine. */
    public int[] detectBorder(byte[] data, int width, int height, int top, int right, int bottom,
            int left) {
        return null;
    }

    public ResultData recognizeForPicture(String imagePath, String imageFolder) {
        return null;
    }

    public void release() {
        initialised = false;
    }
}
