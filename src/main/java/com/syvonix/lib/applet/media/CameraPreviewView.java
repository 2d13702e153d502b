package com.syvonix.lib.applet.media;

import android.content.Context;
import android.view.TextureView;

import com.syvonix.lib.applet.media.camera.CameraPreviewController;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The preview view of a page's camera component: the camera a camera layout holds, previewing
 * into this view through a CameraPreviewController.
 */
public class CameraPreviewView extends TextureView implements ICamera {

    private final CameraPreviewController controller;

    public CameraPreviewView(Context context) {
        super(context);
        controller = new CameraPreviewController(this);
    }

    /** The camera's largest zoom step (0 when it can't zoom or isn't open). */
    public int getMaxZoom() {
        return controller.getMaxZoom();
    }

    @Override
    public void open(int cameraId, int preferResolution, @NotNull String flashMode,
                     @NotNull Function1<? super Boolean, Unit> openCallback) {
        controller.open(cameraId, preferResolution, flashMode, openCallback);
    }

    @Override
    public void subscribeFrameUpdate(@NotNull OnFrameCallback callback) {
        controller.subscribeFrameUpdate(callback);
    }

    @Override
    public void unsubscribeFrameUpdate(@NotNull OnFrameCallback callback) {
        controller.unsubscribeFrameUpdate(callback);
    }

    @Override
    public int getOrientationDegrees() {
        return controller.getOrientationDegrees();
    }

    @Override
    @NotNull
    public Size getFixedSurfaceSize() {
        return controller.getFixedSurfaceSize();
    }

    @Override
    public void setFlashMode(@NotNull String flashMode) {
        controller.setFlashMode(flashMode);
    }

    @Override
    public void takePicture(@NotNull OnPictureTaken callback) {
        controller.takePicture(callback);
    }

    @Override
    public void autoFocus(@Nullable OnAutoFocusCallback callback) {
        controller.autoFocus(callback);
    }

    @Override
    public void setOneShotFrameCallback(@NotNull OnFrameCallback callback) {
        controller.setOneShotFrameCallback(callback);
    }

    @Override
    public boolean isOpened() {
        return controller.isOpened();
    }

    @Override
    @NotNull
    public Size getPreviewSize() {
        return controller.getPreviewSize();
    }

    @Override
    public void close() {
        controller.close();
    }

    @Override
    public boolean isPreviewing() {
        return controller.isPreviewing();
    }

    @Override
    @NotNull
    public CameraIds getSupportedCameraIds() {
        return controller.getSupportedCameraIds();
    }
}
