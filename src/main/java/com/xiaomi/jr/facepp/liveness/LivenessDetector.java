/*
 * Abstract base for liveness detectors: subclasses implement frame detection on NV21 preview bytes
 * and the related queries, while this class holds the listener, activity and preview size they
 * share.
 */
package com.xiaomi.jr.facepp.liveness;

import android.app.Activity;
import android.util.Log;

import com.xiaomi.jr.verification.VerificationConfig;

public abstract class LivenessDetector {
    protected DetectionListener listener;
    protected Activity activity;
    protected int previewWidth;
    protected int previewHeight;

    public static void logDebug(String msg) {
        // Logs under the TestDetect tag only when VerificationConfig.DEBUG is set.
        if (VerificationConfig.DEBUG) {
            Log.d("TestDetect", msg);
        }
    }

    public abstract void setTimestamp(long timestamp);

    public abstract void setActionType(ActionType actionType);

    public abstract boolean detectFrame(byte[] nv21Bytes, int previewWidth, int previewHeight);

    public abstract void release();

    public abstract String convertToken(String token);

    public abstract boolean isReady();

    public abstract byte[] getFrameData();

    public abstract byte[] getFaceImage();

    public void setListener(DetectionListener listener) {
        // Replaces any previous listener; null is stored as is.
        this.listener = listener;
    }

    public void setPreviewSize(int previewWidth, int previewHeight) {
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
    }
}
