/*
 * A SurfaceView forwards its own surface creation, size changes and destruction to a pluggable
 * SurfaceCallback, such as the one returned by CameraManager.getSurfaceCallback.
 */
package com.norlatix.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class Preview extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceCallback surfaceCallback;

    public Preview(Context context) {
        this(context, null);
    }

    public Preview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Preview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        SurfaceHolder holder = getHolder();
        // Registered in the constructor, so surface events that arrive before setSurfaceCallback
        // are dropped by the null checks below.
        holder.addCallback(this);
        // Older Android versions require push buffers for camera preview surfaces; newer versions
        // ignore the setting.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void setSurfaceCallback(SurfaceCallback surfaceCallback) {
        this.surfaceCallback = surfaceCallback;
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (surfaceCallback != null) {
            // Only the view's context and the new size are forwarded; the format is dropped.
            surfaceCallback.onSurfaceChanged(getContext(), width, height);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (surfaceCallback != null) {
            surfaceCallback.onSurfaceCreated(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (surfaceCallback != null) {
            surfaceCallback.onSurfaceDestroyed();
        }
    }
}
