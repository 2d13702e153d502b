package com.syvonix.lib.applet.media.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.media.ICamera;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The camera of a camera component: the device camera (android.hardware.Camera) previewing into
 * the component's TextureView, handing each NV21 preview frame to its subscribers. An open asked
 * for before the view's surface exists runs once the surface is there.
 */
public final class CameraPreviewController implements ICamera {
    private static final String TAG = "CameraPreviewController";

    private final TextureView textureView;
    private final List<OnFrameCallback> callbacks = new ArrayList<>();
    private final List<OnFrameCallback> oneShots = new ArrayList<>();
    private final CameraHolder cameraHolder = new CameraHolder();
    private final PreviewFrameDispatcher dispatcher = new PreviewFrameDispatcher(this);
    private Runnable pendingAction;

    public CameraPreviewController(@NotNull TextureView textureView) {
        this.textureView = textureView;
        textureView.setSurfaceTextureListener(new PreviewSurfaceListener(this));
    }

    static String getTag() {
        return TAG;
    }

    /** The frame subscribers, the one-shot ones taken out (they get this frame only). */
    static List<OnFrameCallback> getCallbacks(CameraPreviewController owner) {
        List<OnFrameCallback> all = new ArrayList<>(owner.callbacks);
        all.addAll(owner.oneShots);
        owner.oneShots.clear();
        return all;
    }

    static CameraHolder getCameraHolder(CameraPreviewController owner) {
        return owner.cameraHolder;
    }

    static Runnable getPendingAction(CameraPreviewController owner) {
        return owner.pendingAction;
    }

    static void setPendingAction(CameraPreviewController owner, Runnable action) {
        owner.pendingAction = action;
    }

    @Override
    public void open(final int cameraId, final int preferResolution, @NotNull final String flashMode,
                     @NotNull final Function1<? super Boolean, Unit> openCallback) {
        // the surface is there once the view said its size (or has its texture already)
        if (!textureView.isAvailable() && cameraHolder.surfaceWidth == 0) {
            pendingAction = () -> open(cameraId, preferResolution, flashMode, openCallback);
            return;
        }
        openCallback.invoke(cameraHolder.open(cameraId, preferResolution, flashMode, textureView.getSurfaceTexture()));
    }

    @Override
    public void subscribeFrameUpdate(@NotNull OnFrameCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void unsubscribeFrameUpdate(@NotNull OnFrameCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void setOneShotFrameCallback(@NotNull OnFrameCallback callback) {
        oneShots.add(callback);
    }

    /** The camera's largest zoom step (0 when it can't zoom or isn't open). */
    public int getMaxZoom() {
        Camera camera = cameraHolder.camera;
        if (camera == null) {
            return 0;
        }
        Camera.Parameters parameters = camera.getParameters();
        return parameters.isZoomSupported() ? parameters.getMaxZoom() : 0;
    }

    @Override
    public int getOrientationDegrees() {
        return cameraHolder.orientation;
    }

    @Override
    @NotNull
    public Size getFixedSurfaceSize() {
        return new Size(cameraHolder.surfaceWidth, cameraHolder.surfaceHeight);
    }

    @Override
    @NotNull
    public Size getPreviewSize() {
        return cameraHolder.previewSize;
    }

    @Override
    public void setFlashMode(@NotNull String flashMode) {
        cameraHolder.setFlashMode(flashMode);
    }

    @Override
    public void takePicture(@NotNull final OnPictureTaken callback) {
        Camera camera = cameraHolder.camera;
        if (camera == null) {
            return;
        }
        camera.takePicture(null, null, (data, c) -> {
            boolean restart = callback.onPictureTaken(data == null ? new byte[0] : data, cameraHolder.orientation);
            if (restart && cameraHolder.camera != null) {
                cameraHolder.camera.startPreview();
            }
        });
    }

    @Override
    public void autoFocus(@Nullable final OnAutoFocusCallback callback) {
        Camera camera = cameraHolder.camera;
        if (camera == null) {
            return;
        }
        camera.autoFocus((success, c) -> {
            if (callback != null) {
                callback.onAutoFocus(success);
            }
        });
    }

    @Override
    public boolean isOpened() {
        return cameraHolder.camera != null;
    }

    @Override
    public boolean isPreviewing() {
        return cameraHolder.previewing;
    }

    @Override
    public void close() {
        pendingAction = null;
        cameraHolder.close();
    }

    @Override
    @NotNull
    public CameraIds getSupportedCameraIds() {
        int front = -1;
        int back = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && front < 0) {
                front = i;
            } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && back < 0) {
                back = i;
            }
        }
        return new CameraIds(front, back);
    }

    /** The open device camera and the sizes of its preview and of the view's surface. */
    final class CameraHolder {
        Camera camera;
        boolean previewing;
        int orientation;
        int surfaceWidth;
        int surfaceHeight;
        final Size previewSize = new Size(0, 0);

        void onSurfaceChanged(int width, int height) {
            surfaceWidth = width;
            surfaceHeight = height;
        }

        /** Opens cameraId with the supported preview size nearest preferResolution lines. */
        boolean open(int cameraId, int preferResolution, String flashMode, SurfaceTexture surface) {
            close();
            try {
                camera = Camera.open(cameraId);
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, info);
                orientation = info.orientation;
                camera.setErrorCallback(CameraErrorCallback.INSTANCE);
                Camera.Parameters parameters = camera.getParameters();
                Camera.Size best = null;
                for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                    if (best == null || Math.abs(Math.min(size.width, size.height) - preferResolution)
                            < Math.abs(Math.min(best.width, best.height) - preferResolution)) {
                        best = size;
                    }
                }
                if (best != null) {
                    parameters.setPreviewSize(best.width, best.height);
                    previewSize.setSize(best.width, best.height);
                }
                camera.setParameters(parameters);
                setFlashMode(flashMode);
                camera.setPreviewTexture(surface);
                camera.setPreviewCallback(dispatcher);
                camera.startPreview();
                previewing = true;
                return true;
            } catch (IOException | RuntimeException e) {
                FinAppTrace.e(TAG, "open camera " + cameraId + " failed: " + e);
                close();
                return false;
            }
        }

        void setFlashMode(String flashMode) {
            CameraUtilsKt.updateParameters(camera, parameters -> {
                List<String> modes = parameters.getSupportedFlashModes();
                if (modes != null && modes.contains(flashMode)) {
                    parameters.setFlashMode(flashMode);
                }
                return Unit.INSTANCE;
            });
        }

        void close() {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
            }
            camera = null;
            previewing = false;
        }
    }
}
