package com.norlatix.facelive.task;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.widget.RelativeLayout;

/**
 * Opens the camera for face capture, turns its preview to the display and sizes the preview view
 * to the camera's aspect at the screen's width.
 */
public class CameraHelper {
    public Camera camera;
    public int facing;
    private int previewWidth;
    private int previewHeight;
    private int screenWidth;

    public static boolean isFrontCameraAvailable() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Only looks; no camera is opened.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }

    /** Returns null when the camera can't be opened. */
    public Camera openCamera(Activity activity, int cameraFacing) {
        // cameraFacing is used as the camera id for both Camera.open and getCameraInfo.
        try {
            facing = cameraFacing;
            camera = Camera.open(cameraFacing);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraFacing, info);
            int degrees = getDisplayRotation(activity);
            // The front preview is mirrored, so the sum is taken and reversed. Front sensor 270 at
            // display 90 gives 0; back sensor 90 at display 0 gives 90.
            int orientation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (360 - (info.orientation + degrees) % 360) % 360
                    : (info.orientation - degrees + 360) % 360;
            camera.setDisplayOrientation(orientation);
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            // The screen width at open time; the preview view is sized from it.
            screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            return camera;
        } catch (Exception e) {
            // A failure at any step reports no camera.
            camera = null;
            return null;
        }
    }

    public int getDisplayRotation(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /** The preview is upright, so the camera's long side runs down the screen. */
    public RelativeLayout.LayoutParams getPreviewLayoutParams() {
        // The preview size is in the camera's landscape terms, so the upright height is
        // screenWidth × width / height: 1080 × 640 / 480 = 1440. With no size known the view is
        // square.
        int height = previewHeight == 0 ? screenWidth : screenWidth * previewWidth / previewHeight;
        return new RelativeLayout.LayoutParams(screenWidth, height);
    }

    public void setPreviewCallback(Camera.PreviewCallback callback) {
        if (camera != null) {
            camera.setPreviewCallback(callback);
        }
    }

    public void setPreviewTexture(SurfaceTexture texture) {
        if (camera == null) {
            return;
        }
        // The texture is set before startPreview, which needs a target to draw to.
        try {
            camera.setPreviewTexture(texture);
            camera.startPreview();
        } catch (Exception e) {
            // A texture that can't take the preview leaves the camera stopped.
        }
    }

    public void release() {
        if (camera != null) {
            // The callback is cleared first so no frame reaches the caller while the camera stops
            // and is released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
