package com.jalvirex.fxc.open.base.widget;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.jalvirex.fxc.open.base.tools.CameraUtil;

/**
 * OpenPhotoView that tells a listener when the preview starts and when its surface changes, and
 * reports the preview size so the screen can fit the view to it.
 */
public class OpenPhotoView2 extends OpenPhotoView {

    /**
     * Called after the preview starts, after each surface size change, and after the surface is
     * gone.
     */
    public interface PreviewListener {
        void onStartPreviewSuccess();

        void onSurfaceDestroyed();

        void onSurfaceChanged();
    }

    private PreviewListener previewListener;

    public OpenPhotoView2(Context context) {
        super(context);
    }

    public OpenPhotoView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPreviewListener(PreviewListener listener) {
        this.previewListener = listener;
    }

    /** The camera's preview size, or this view's size while no camera is open. */
    public CameraUtil.Size getPreviewSize() {
        if (mCamera != null) {
            // getParameters queries the open camera on every call.
            Camera.Size size = mCamera.getParameters().getPreviewSize();
            return new CameraUtil.Size(size.width, size.height);
        }
        return new CameraUtil.Size(Math.max(getWidth(), getHeight()), Math.min(getWidth(), getHeight()));
    }

    @Override
    protected void onPreviewStarted() {
        if (previewListener != null) {
            previewListener.onStartPreviewSuccess();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The base class runs first. In surfaceDestroyed, for example, surfaceReady is already
        // false when the listener is told.
        super.surfaceChanged(holder, format, width, height);
        if (previewListener != null) {
            previewListener.onSurfaceChanged();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        if (previewListener != null) {
            previewListener.onSurfaceDestroyed();
        }
    }
}
