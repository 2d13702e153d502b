package com.xiaomi.jr.qrcodescanner.decode;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import org.aspectj.lang.JoinPoint;

import java.io.IOException;

/**
 * Opens the back camera into the preview surface, hands preview frames and auto-focus results
 * to the capture handler, and cuts the scan window out of a frame for decoding.
 */
public final class CameraManager {
    public static int scanWindowMarginTop;
    public static int scanWindowWidth;
    public static int scanWindowHeight;

    private static CameraManager instance;

    private final Context context;
    private final PreviewCallback previewCallback = new PreviewCallback();
    private final AutoFocusListener autoFocusCallback = new AutoFocusListener();
    private Camera camera;
    private boolean previewing;

    private CameraManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The first context wins; later calls are ignored. getInstance() is null until this has run.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new CameraManager(context);
        }
    }

    public static CameraManager getInstance() {
        return instance;
    }

    public static CameraManager get() {
        return instance;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        // Opening twice is a no-op while a camera is held.
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
            // The preview is shown rotated by 90 degrees, which getFramingRectInPreview accounts
            // for.
            camera.setDisplayOrientation(90);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            // Resetting the flag lets startPreview run again after the camera is reopened.
            previewing = false;
        }
    }

    public Camera getCamera() {
        return camera;
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            // Clearing the targets keeps a late frame or focus result from reaching a handler
            // after the stop.
            previewCallback.setHandler(null, 0);
            autoFocusCallback.setHandler(null, 0);
            previewing = false;
        }
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public void setPreviewing(boolean previewing) {
        this.previewing = previewing;
    }

    public boolean usesOneShotPreviewCallback() {
        return true;
    }

    public PreviewCallback getPreviewCallback() {
        return previewCallback;
    }

    public AutoFocusListener getAutoFocusCallback() {
        return autoFocusCallback;
    }

    public void requestPreviewFrame(Handler handler, int what) {
        // Does nothing unless previewing. The callback is one-shot, so each request yields at most
        // one frame.
        if (camera != null && previewing) {
            previewCallback.setHandler(handler, what);
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    public void requestAutoFocus(Handler handler, int what) {
        if (camera != null && previewing) {
            autoFocusCallback.setHandler(handler, what);
            try {
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                autoFocusCallback.setHandler(null, 0);
            }
        }
    }

    /** The scan window in frame coordinates (the preview is rotated by 90 degrees). */
    public Rect getFramingRectInPreview(int frameWidth, int frameHeight) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Unset sizes default to half the screen width and a square window.
        int windowWidth = scanWindowWidth > 0 ? scanWindowWidth : screenWidth / 2;
        int windowHeight = scanWindowHeight > 0 ? scanWindowHeight : windowWidth;
        int left = (screenWidth - windowWidth) / 2;
        int top = scanWindowMarginTop;
        // screen x runs along the frame's height, screen y along its width
        Rect rect = new Rect(top * frameWidth / screenHeight, left * frameHeight / screenWidth,
                (top + windowHeight) * frameWidth / screenHeight, (left + windowWidth) * frameHeight / screenWidth);
        // Example: a 1080×1920 screen, a 1280×720 frame, a 540-px window at left 270 and top 300
        // give left 300·1280/1920 = 200, top 270·720/1080 = 180, right 560 and bottom 540. Clips
        // the result to the frame bounds.
        rect.intersect(0, 0, frameWidth, frameHeight);
        return rect;
    }

    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview(width, height);
        // Crops the frame to the scan window. false means the image is not mirrored.
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }

    /** Woven body run by ResultTask: the open camera. */
    static final Object decode(CameraManager manager, JoinPoint joinPoint) {
        return manager.camera;
    }
}
