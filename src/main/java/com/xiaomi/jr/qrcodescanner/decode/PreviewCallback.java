package com.xiaomi.jr.qrcodescanner.decode;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/**
 * Hands one preview frame (data, width, height) to the handler that asked for it.
 */
public final class PreviewCallback implements Camera.PreviewCallback {
    private Handler handler;
    private int what;

    /**
     * A null handler drops the next frame.
     */
    public void setHandler(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Handler target = handler;
        if (target == null) {
            return;
        }
        // The size is read from the camera for each frame; arg1 is the width and arg2 the height,
        // as DecodeThread expects.
        Camera.Size size = camera.getParameters().getPreviewSize();
        Message message = target.obtainMessage(what, size.width, size.height, data);
        message.sendToTarget();
        // Cleared after one frame, so each request delivers at most one frame.
        handler = null;
    }
}
