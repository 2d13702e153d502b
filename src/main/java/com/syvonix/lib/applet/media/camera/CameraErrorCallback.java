/*
 * Logs each camera error code through FinAppTrace under the preview controller's tag; the class
 * holds no state, so the single INSTANCE is shared.
 */
package com.syvonix.lib.applet.media.camera;

import android.hardware.Camera;

import com.syvonix.lib.applet.client.FinAppTrace;

/**
 * 摄像头错误回调
 */
final class CameraErrorCallback implements Camera.ErrorCallback {

    public static final CameraErrorCallback INSTANCE = new CameraErrorCallback();

    @Override
    public final void onError(int error, Camera camera) {
        FinAppTrace.d(CameraPreviewController.getTag(), "camera onError: " + error);
    }

}
