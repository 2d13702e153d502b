package com.jalvirex.fxc.open.base.widget;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalvirex.fxc.open.base.tools.CameraSizeMatcher;
import com.jalvirex.fxc.open.base.tools.OpenJpegCallback;

/**
 * Camera preview of the photo screens: opens the front or back camera once its surface is ready, picks the
 * sizes with CameraSizeMatcher and hands a taken picture to the OpenJpegCallback.
 */
public class OpenPhotoView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "OpenPhotoView";

    public static final int BEHIND_CAMERA = CameraSizeMatcher.BEHIND_CAMERA;
    public static final int FRONT_CAMERA = CameraSizeMatcher.FRONT_CAMERA;

    protected Camera mCamera;
    private int cameraOrientation = BEHIND_CAMERA;
    private OpenJpegCallback jpegCallback;
    private boolean surfaceReady;

    public OpenPhotoView(Context context) {
        this(context, null);
    }

    public OpenPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setCamera_Orientation(int orientation) {
        this.cameraOrientation = orientation;
    }

    public void setMyJpegCallback(OpenJpegCallback callback) {
        this.jpegCallback = callback;
    }

    /** Opens the camera facing the given side (BEHIND_CAMERA / FRONT_CAMERA). */
    public void open(int orientation) {
        cameraOrientation = orientation;
        close();
        int facing = orientation == FRONT_CAMERA ? Camera.CameraInfo.CAMERA_FACING_FRONT
                : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    mCamera = Camera.open(i);
                    break;
                }
            }
            if (mCamera == null && Camera.getNumberOfCameras() > 0) {
                mCamera = Camera.open(0);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera: " + e.getMessage());
        }
        if (mCamera == null) {
            Log.e(TAG, "no camera");
            return;
        }
        try {
            CameraSizeMatcher matcher = new CameraSizeMatcher(getContext());
            Camera.Parameters parameters = mCamera.getParameters();
            Camera.Size preview = matcher.findBestPreviewResolution(mCamera, cameraOrientation);
            Camera.Size picture = matcher.findBestPictureResolution(mCamera, cameraOrientation);
            if (preview != null) {
                parameters.setPreviewSize(preview.width, preview.height);
            }
            if (picture != null) {
                parameters.setPictureSize(picture.width, picture.height);
            }
            mCamera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.e(TAG, "camera parameters: " + e.getMessage());
        }
        if (surfaceReady) {
            startPreView();
        }
    }

    public void startPreView() {
        if (mCamera == null) {
            open(cameraOrientation);
            return;
        }
        try {
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
            onPreviewStarted();
        } catch (Exception e) {
            Log.e(TAG, "startPreview: " + e.getMessage());
        }
    }

    protected void onPreviewStarted() {
    }

    public void takePicture() {
        if (mCamera == null) {
            return;
        }
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                if (jpegCallback != null) {
                    jpegCallback.onMyJpegCallback(data, camera);
                }
            }
        });
    }

    public void close() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreView();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
