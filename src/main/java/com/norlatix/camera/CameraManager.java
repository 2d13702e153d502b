/*
 * A process-wide singleton drives the legacy android.hardware.Camera through the lifecycle of a
 * preview surface. On surface creation its callback opens the camera and attaches the display. On
 * a surface change it sets preview size, focus mode and orientation and then starts preview. On
 * destruction it releases the camera. Each stage is reported to an optional CameraStateListener.
 * Focus is driven by a delayed MSG_AUTO_FOCUS message loop. Frames reach the caller through the
 * PreviewCallback stored by setPreviewCallback, which is applied each time preview starts.
 */
package com.norlatix.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

public class CameraManager {
    private static final String TAG = "CameraManager";

    private static final int AUTO_FOCUS_DELAY_MS = 500;
    private static final int MSG_AUTO_FOCUS = 1;

    private static CameraManager instance;

    /**
     * Every completed pass, whether it succeeded or not, schedules the next request 500 ms later.
     * Focusing therefore repeats until stopPreview or closeCamera removes the pending messages.
     */
    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            getHandler().sendEmptyMessageDelayed(MSG_AUTO_FOCUS, AUTO_FOCUS_DELAY_MS);
        }
    };

    private SurfaceCallback surfaceCallback = new SurfaceCallback() {
        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            Log.d(TAG, "surfaceCreated");
            try {
                // openCamera returns true at once if a camera is already open, so a recreated
                // surface reuses it.
                if (openCamera()) {
                    setPreviewDisplay(holder);
                    if (stateListener != null) {
                        stateListener.onPreviewStarted();
                    }
                } else {
                    // When the open fails, no display is attached and the later surface change is
                    // skipped by its isCameraOpen check.
                    if (stateListener != null) {
                        stateListener.onError();
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "setPreviewDisplay IOException", e);
                if (stateListener != null) {
                    stateListener.onError();
                }
                // The camera is already open at this point, so it is released and nulled here.
                closeCamera();
            }
        }

        @Override
        public void onSurfaceDestroyed() {
            Log.d(TAG, "surfaceDestroyed");
            if (isCameraOpen()) {
                closeCamera();
            }
        }

        @Override
        public void onSurfaceChanged(Context context, int width, int height) {
            Log.d(TAG, "surfaceChanged width:" + width + "height:" + height);
            if (isCameraOpen()) {
                configurePreview(context, width, height);
                // onPreviewConfigured fires before preview starts, so the listener can already
                // read getPreviewSize.
                if (stateListener != null) {
                    stateListener.onPreviewConfigured();
                }
                if (!startCameraPreview()) {
                    if (stateListener != null) {
                        stateListener.onError();
                    }
                }
            }
        }
    };
    private Camera camera;
    private Camera.Size previewSize;
    private Camera.PreviewCallback previewCallback;
    /**
     * True under FOCUS_MODE_AUTO, where autoFocus must be called again after each pass. Under
     * continuous-picture focus it is false, and the message loop keeps re-posting itself without
     * calling autoFocus.
     */
    private boolean autoFocusMode;
    private CameraStateListener stateListener;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that first calls
     * getHandler, so that thread must have one.
     */
    private Handler handler;

    private CameraManager() {
    }

    /**
     * 延迟创建用于定时触发对焦的Handler
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_AUTO_FOCUS) {
                        requestAutoFocus();
                    }
                }
            };
        }
        return handler;
    }

    private void requestAutoFocus() {
        // Once the camera is closed, no message is re-posted, which ends the loop.
        if (isCameraOpen()) {
            if (autoFocusMode) {
                camera.autoFocus(autoFocusCallback);
            } else {
                getHandler().sendEmptyMessageDelayed(MSG_AUTO_FOCUS, AUTO_FOCUS_DELAY_MS);
            }
        }
    }

    public static CameraManager getInstance() {
        if (instance == null) {
            instance = new CameraManager();
        }
        return instance;
    }

    /**
     * Returns null both when no camera is open and when getParameters throws, and callers treat
     * null as a reason to skip.
     */
    private Camera.Parameters getCameraParameters() {
        if (camera == null) {
            return null;
        }

        Camera.Parameters params = null;
        try {
            params = camera.getParameters();
        } catch (Exception e) {
            Log.d(TAG, "failed to get parameters", e);
        }
        return params;
    }

    private boolean isCameraOpen() {
        return camera != null;
    }

    private void clearPreviewCallback() {
        try {
            camera.setPreviewCallback(null);
        } catch (Exception e) {
            Log.d(TAG, "failed to release PreviewCallbackWithBuffer", e);
        }
    }

    /**
     * 应用PreviewCallback
     */
    private void applyPreviewCallback() {
        try {
            camera.setPreviewCallback(previewCallback);
        } catch (Exception e) {
            Log.d(TAG, "failed to set PreviewCallbackWithBuffer", e);
        }
    }

    private boolean startCameraPreview() {
        try {
            // The frame callback is set before startPreview so frames are delivered from the
            // start.
            applyPreviewCallback();

            camera.startPreview();
        } catch (Exception e) {
            Log.d(TAG, "failed to start preview", e);
            // Returns false if startPreview throws, without scheduling any focus request.
            return false;
        }

        // The first focus request waits 500 ms after preview starts.
        getHandler().sendEmptyMessageDelayed(MSG_AUTO_FOCUS, AUTO_FOCUS_DELAY_MS);
        Log.d(TAG, "Camera start preview");
        return true;
    }

    /**
     * 恢复预览
     */
    public void restartPreview() {
        // Meant to follow stopPreview, which keeps the camera open. Unlike startCameraPreview, an
        // exception from startPreview propagates here, and the focus request is sent without
        // delay.
        if (camera != null) {
            applyPreviewCallback();

            camera.startPreview();
            getHandler().sendEmptyMessage(MSG_AUTO_FOCUS);
        }
    }

    public boolean openCamera() {
        boolean isOpenSuccess = camera != null;
        if (!isOpenSuccess) {
            try {
                // Camera.open() opens the first back-facing camera and returns null when the
                // device has none. That null result and any thrown exception both make this method
                // return false.
                camera = Camera.open();
                Log.d(TAG, "Camera is open" + (camera != null ? "success" : "failed"));
                isOpenSuccess = camera != null;
            } catch (Exception e) {
                Log.e(TAG, "Camera open failed", e);
                camera = null;
            }
        }
        return isOpenSuccess;
    }

    /**
     * 停止预览，不松开camera
     */
    public void stopPreview() {
        if (camera != null) {
            // Pending focus messages are removed first so the loop cannot call autoFocus on a
            // stopped preview.
            getHandler().removeMessages(MSG_AUTO_FOCUS);
            clearPreviewCallback();
            camera.stopPreview();
        }
    }

    public void closeCamera() {
        // Once camera is null, repeated calls return immediately.
        if (camera == null) {
            return;
        }

        getHandler().removeMessages(MSG_AUTO_FOCUS);
        try {
            camera.stopPreview();
            camera.cancelAutoFocus();

            // 松开camera前要先松开引用，屏蔽预览数据
            clearPreviewCallback();
            camera.release();
        } catch (Exception e) {
            Log.e(TAG, "Camera release failed", e);
        }
        // Cleared even if release threw, so isCameraOpen reports closed and a later openCamera
        // attempts a fresh open.
        camera = null;
        Log.d(TAG, "Camera is closed");
    }

    private void setPreviewDisplay(SurfaceHolder surfaceHolder) throws IOException {
        Log.d(TAG, "Camera set preview display");
        camera.setPreviewDisplay(surfaceHolder);
    }

    private void configurePreview(Context context, int actualWidth, int actualHeight) {
        Camera.Parameters params = getCameraParameters();
        if (params == null) {
            return;
        }

        List<Camera.Size> supportedPreviewSizes = params.getSupportedPreviewSizes();
        if (supportedPreviewSizes != null) {
            previewSize =
                    CameraUtils.getOptimalPreviewSize(supportedPreviewSizes, actualWidth, actualHeight);
            Log.d(TAG, "camera preview size width: " + previewSize.width + " height: "
                    + previewSize.height);
        }
        params.setPreviewSize(previewSize.width, previewSize.height);

        // 有CAF就用CAF，没有CAF就用autoFocusCallback不停AF
        List<String> supportedFocusModes = params.getSupportedFocusModes();
        // Prefers continuous-picture focus and falls back to FOCUS_MODE_AUTO driven by the message
        // loop. Either way autoFocusMode is set to match before preview starts.
        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            autoFocusMode = false;
        } else {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            autoFocusMode = true;
        }

        int degree = getDisplayOrientation(context);
        Log.d(TAG, "degree : " + degree);
        // Parameters are applied first. The listener then learns the degree before
        // setDisplayOrientation uses it.
        camera.setParameters(params);
        if (stateListener != null) {
            stateListener.onDisplayOrientationChanged(degree);
        }
        camera.setDisplayOrientation(degree);
    }

    /**
     * 根据屏幕旋转角度计算相机预览的显示方向
     */
    private int getDisplayOrientation(Context context) {
        int rotation;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            rotation = context.getDisplay().getRotation();
        } else {
            rotation =
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                            .getRotation();
        }
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        // Uses a fixed 90-degree offset instead of reading the camera's orientation; adding 360
        // keeps the value non-negative before the modulo. For example ROTATION_0 gives 90,
        // ROTATION_90 gives 0 and ROTATION_270 gives (90 - 270 + 360) % 360 = 180.
        return (90 - degrees + 360) % 360;
    }

    private boolean isFlashOn(Camera.Parameters params) {
        // Any mode other than off counts as on, including auto and a null mode.
        return !TextUtils.equals(params.getFlashMode(), Camera.Parameters.FLASH_MODE_OFF);
    }

    public void toggleFlash() {
        Camera.Parameters params = getCameraParameters();
        if (params == null) {
            return;
        }

        // Switches between off and torch. When the camera reports a null flash mode, the first
        // call therefore sets off.
        if (isFlashOn(params)) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        } else {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        }

        camera.setParameters(params);
    }

    public Camera.Size getPreviewSize() {
        // Null until the first surface change runs configurePreview.
        return previewSize;
    }

    public SurfaceCallback getSurfaceCallback() {
        return surfaceCallback;
    }

    public void setPreviewCallback(Camera.PreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
    }

    public void setStateListener(CameraStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public interface CameraStateListener {
        void onPreviewStarted();

        void onPreviewConfigured();

        void onError();

        void onDisplayOrientationChanged(int rotation);
    }
}
