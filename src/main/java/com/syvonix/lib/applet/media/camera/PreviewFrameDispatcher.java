/*
 * Delivers each non-null camera preview frame, together with the controller's current preview
 * size, to the frame callbacks registered on the owning CameraPreviewController.
 */
package com.syvonix.lib.applet.media.camera;

import android.hardware.Camera;

import com.syvonix.lib.applet.media.ICamera;

import java.util.LinkedList;

import org.jetbrains.annotations.Nullable;

/**
 * 预览帧数据分发器
 */
public final class PreviewFrameDispatcher implements Camera.PreviewCallback {

    /**
     * Scratch list refilled from the controller for each frame and cleared afterwards, so the
     * callbacks are run from this list rather than from the controller's own collection.
     */
    private final LinkedList<ICamera.OnFrameCallback> callbacks;
    final CameraPreviewController owner;

    PreviewFrameDispatcher(CameraPreviewController cameraPreviewController) {
        this.owner = cameraPreviewController;
        this.callbacks = new LinkedList<>();
    }

    @Override
    public void onPreviewFrame(@Nullable byte[] data, @Nullable Camera camera) {
        if (data != null) {
            LinkedList<ICamera.OnFrameCallback> linkedList = this.callbacks;
            linkedList.addAll(CameraPreviewController.getCallbacks(this.owner));
            for (ICamera.OnFrameCallback next : this.callbacks) {
                next.onFrame(data, this.owner.getPreviewSize());
            }
            this.callbacks.clear();
        }
    }

}
