/*
 * Drives a live bank-card scanner on top of the legacy android.hardware.Camera API and a CCREngine
 * instance. Camera preview frames arrive through a one-shot preview callback and are queued to a
 * background DetectThread. That thread finds the card border, then runs recognition, and re-arms
 * the callback so the next frame is delivered. A lock and a released flag shared with onDestroy
 * keep engine calls from running after the engine is released. Subclasses supply the overlay view,
 * the image folder and the handlers for results, init errors and manual photos taken with
 * takeMyPicture.
 */
package com.jalvirex.mobile.account.idscaner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelrofen.ccrengine.CCREngine;
import com.pelrofen.ccrengine.CCREngine.ResultData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Subclasses must implement getCustomView, getImageFolder, onInitError, onRecognizeResult and
 * onPictureTaken; the base class itself receives the raw NV21 preview frames as the
 * Camera.PreviewCallback.
 */
public abstract class TkBankScannerBaseActivity extends Activity implements Camera.PreviewCallback {

    private final String TAG = "ISCardScanActivity";

    public static final String EXTRA_KEY_ORIENTATION = "EXTRA_KEY_ORIENTATION";
    public static final String EXTRA_KEY_RESULT_TYPE = "result_type";
    public static final String EXTRA_KEY_APP_KEY = "EXTRA_KEY_APP_KEY";

    public static final int RESULT_TYPE_OCR_RESULT = 0;
    public static final int RESULT_TYPE_IMG_URI = 1;
    public static final int RESULT_TYPE_IMG_DATA = 2;

    private RelativeLayout mRootView;
    private Camera mCamera;
    private Preview mPreview;
    /**
     * When true, surfaceChanged logs the flattened camera parameters.
     */
    private boolean mDebugMode = false;
    /**
     * False until the first onResume has run, and reset to false when the surface is destroyed;
     * onResume uses it to decide whether the surface callbacks must be replayed by hand for a
     * newly opened camera.
     */
    private boolean mNeedInitCameraInResume = false;
    /**
     * In auto mode, preview frames are queued for detection and the one-shot callback is re-armed
     * after each frame; in manual mode only takeMyPicture produces an image.
     */
    protected boolean isAutoMode = true;
    /**
     * While true, onPreviewFrame skips queuing frames even in auto mode.
     */
    protected boolean isRecognizing = false;
    private DetectThread mDetectThread;
    private CCREngine ccr;
    /**
     * Guards ccr and mEngineReleased so a detectBorder or recognize call on the detect thread
     * never overlaps the release in onDestroy.
     */
    private final Object mEngineLock = new Object();
    private boolean mEngineReleased = false;

    private int defaultCameraId;
    private int numberOfCameras;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced here, and setDisplayOrientation and the coordinate swaps in Preview
        // and DetectThread rely on it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);//hide navigationBar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        initMyViews();
        initData();
        initListener();

        // The engine is created before checkAppKey, because the background init task calls
        // ccr.init on this instance.
        ccr = new CCREngine();
        checkAppKey(getIntent().getStringExtra(EXTRA_KEY_APP_KEY));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set under the same lock the detect thread takes, so any engine call already
        // running finishes first and every later call sees the flag and returns null.
        synchronized (mEngineLock) {
            if (ccr != null) {
                ccr.release();
            }
            mEngineReleased = true;
        }

        // The one-byte sentinel ends run() once the thread reaches it in the queue.
        if (mDetectThread != null) {
            mDetectThread.stopRun();
        }
        // Cancels any pending autofocus message so the repeating focus loop cannot outlive the
        // activity.
        mHandler.removeMessages(100);

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            // mCamera is cleared before release so the autofocus handler, restartPreview and
            // takeMyPicture see null and skip the released camera.
            Camera c = mCamera;
            mCamera = null;
            c.setOneShotPreviewCallback(null);
            mPreview.setCamera(null);
            c.release();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The frame size is read from the live parameters on each call, and DetectThread uses it
        // to interpret the NV21 bytes.
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        // The detect thread is created lazily on the first frame and recreated if it has ended,
        // for example after a successful recognition or an exception in run(); each restart also
        // starts the autofocus loop.
        if (mDetectThread == null || !mDetectThread.isAlive()) {
            mDetectThread = new DetectThread();
            mDetectThread.start();
            mHandler.sendEmptyMessageDelayed(100, 100);
        }

        // Because the callback is one-shot, a frame that is not queued here only leads to another
        // frame if something else re-arms the callback, such as setAutoMode, restartPreview or the
        // detect thread.
        if (isAutoMode && !isRecognizing) {
            mDetectThread.addDetect(data, previewSize.width, previewSize.height);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // defaultCameraId is the back-facing camera chosen in initData, or 0 if none was
            // found.
            mCamera = Camera.open(defaultCameraId);
            mPreview.setCamera(mCamera);
            setDisplayOrientation();
            mCamera.setOneShotPreviewCallback(this);
            // On a return visit where the surface was not destroyed, the system will not call
            // surfaceCreated or surfaceChanged again, so they are replayed to attach the new
            // camera and start its preview.
            if (mNeedInitCameraInResume) {
                mPreview.surfaceCreated(mPreview.mHolder);
                mPreview.surfaceChanged(mPreview.mHolder, 0, mPreview.mSurfaceView.getWidth(), mPreview.mSurfaceView.getHeight());
                mHandler.sendEmptyMessageDelayed(100, 100);
            }

            mNeedInitCameraInResume = true;

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(TkBankScannerBaseActivity.this, "无法连接到相机,请检查权限设置", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    // Re-triggers auto focus every two seconds while the camera is open
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                try {
                    if (mCamera != null) {
                        mCamera.autoFocus(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mCamera != null) {
                    mHandler.sendEmptyMessageDelayed(100, 2000);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Clearing the one-shot callback stops frames from reaching onPreviewFrame until
     * resumePreviewCallback re-arms it.
     */
    private void pausePreviewCallback() {
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(null);
        }
    }

    private void resumePreviewCallback() {
        // The isFinishing check keeps the detect thread from re-arming callbacks on an activity
        // that is closing.
        if (mCamera != null && !isFinishing()) {
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    private void initListener() {
        mPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                try {
                    if (mCamera != null) {
                        mCamera.autoFocus(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Scans all cameras and keeps the index of the last back-facing one; if none is back-facing,
     * defaultCameraId keeps its default of 0.
     */
    private void initData() {
        try {
            numberOfCameras = Camera.getNumberOfCameras();
            CameraInfo info = new CameraInfo();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
                    defaultCameraId = i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(TkBankScannerBaseActivity.this, "无法连接到相机,请检查权限设置", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Wraps a SurfaceView, chooses preview and picture sizes from those the camera supports, and
     * keeps the preview centered at the camera's aspect ratio instead of stretching it.
     */
    class Preview extends ViewGroup implements SurfaceHolder.Callback {
        SurfaceView mSurfaceView;
        SurfaceHolder mHolder;
        Size mPreviewSize;
        List<Size> mSupportedPreviewSizes;
        Size mPictureSize;
        List<Size> mSupportedPictureSizes;
        Camera mPreviewCamera;

        Preview(Context context) {
            super(context);
            mSurfaceView = new SurfaceView(context);
            addView(mSurfaceView);

            // Install a SurfaceHolder.Callback so we get notified when the
            // underlying surface is created and destroyed.
            mHolder = mSurfaceView.getHolder();
            mHolder.addCallback(this);
        }


        /**
         * Callers pass the view's height as w and its width as h, so targetRatio matches landscape
         * sensor sizes. The first pass keeps sizes within 0.2 of that ratio and picks the one
         * whose height is closest to defaultWidth. Example: view 1080x1920 gives ratio about 1.778
         * and target 1080, so 1920x1080 wins with a difference of 0. If no size fits the ratio,
         * the second pass uses height alone. A null list returns null.
         */
        private Size getOptimalPreviewSize(List<Size> sizes, int w, int h, int defaultWidth) {
            final double ASPECT_TOLERANCE = 0.2;
            double targetRatio = (double) w / h;
            if (sizes == null) return null;

            Size optimalSize = null;
            double minDiff = Double.MAX_VALUE;

            int targetHeight = defaultWidth;

            // Try to find an size match aspect ratio and size
            for (Size size : sizes) {
                double ratio = (double) size.width / size.height;
                if (Math.abs(ratio - targetRatio) <= ASPECT_TOLERANCE && Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }

            // Cannot find the one match the aspect ratio, ignore the requirement
            if (optimalSize == null) {
                minDiff = Double.MAX_VALUE;
                for (Size size : sizes) {
                    if (Math.abs(size.height - targetHeight) < minDiff) {
                        optimalSize = size;
                        minDiff = Math.abs(size.height - targetHeight);
                    }
                }
            }
            return optimalSize;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Only the first child, the SurfaceView, is laid out, and only when the bounds
            // changed.
            if (changed && getChildCount() > 0) {
                final View child = getChildAt(0);

                final int width = r - l;
                final int height = b - t;

                int previewWidth = width;
                int previewHeight = height;
                // Sensor sizes are landscape while the view is portrait, so the width and height
                // of the preview size are swapped to compare aspect ratios.
                if (mPreviewSize != null) {
                    previewWidth = mPreviewSize.height;
                    previewHeight = mPreviewSize.width;
                }


                // Center the child SurfaceView within the parent.
                if (width * previewHeight > height * previewWidth) {
                    final int scaledChildWidth = previewWidth * height / previewHeight;
                    child.layout((width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height);
                } else {
                    final int scaledChildHeight = previewHeight * width / previewWidth;
                    child.layout(0, (height - scaledChildHeight) / 2, width, (height + scaledChildHeight) / 2);
                }
            }
        }

        /**
         * Called from DetectThread.run on the detection thread, not the UI thread, with the
         * transformed corner array (or null) and the match result.
         */
        public void showBorder(int[] points, boolean isMatch) {
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // We purposely disregard child measurements because act as a
            // wrapper to a SurfaceView that centers the camera preview instead
            // of stretching it.
            final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);

            setMeasuredDimension(width, height);
            Log.e(TAG, "xxxx onMesaure " + width + " " + height);

            // defaultWidth is the measured width when it lies in (720, 1080] and 720 otherwise,
            // and it becomes the target height for both size searches. Example: width 1440 falls
            // back to 720.
            if (mSupportedPreviewSizes != null) {
                int defaultWidth = 720;
                if (width > 720 && width <= 1080) {
                    defaultWidth = width;
                }
                mPreviewSize = getOptimalPreviewSize(mSupportedPreviewSizes, height, width, defaultWidth);
                mPictureSize = getOptimalPreviewSize(mSupportedPictureSizes, height, width, defaultWidth);
            }
        }

        /**
         * Fetching the supported sizes and requesting a layout makes onMeasure compute
         * mPreviewSize and mPictureSize before surfaceChanged reads them. Passing null only clears
         * mPreviewCamera; the size lists keep their old values.
         */
        public void setCamera(Camera camera) {
            mPreviewCamera = camera;
            if (mPreviewCamera != null) {
                try {
                    mSupportedPreviewSizes = mPreviewCamera.getParameters().getSupportedPreviewSizes();
                    mSupportedPictureSizes = mPreviewCamera.getParameters().getSupportedPictureSizes();
                    requestLayout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void surfaceCreated(SurfaceHolder holder) {
            // The Surface has been created, tell the camera where to draw.
            try {
                if (mPreviewCamera != null) {
                    mPreviewCamera.setPreviewDisplay(holder);
                }
            } catch (IOException exception) {
                Log.e(TAG, "IOException caused by setPreviewDisplay()", exception);
            }
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            // Surface will be destroyed when we return, so stop the preview.
            if (mPreviewCamera != null) {
                mPreviewCamera.stopPreview();
            }
            // Resetting this makes the next onResume wait for the system's own surfaceCreated and
            // surfaceChanged calls instead of replaying them.
            mNeedInitCameraInResume = false;

        }


        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            // Now that the size is known, set up the camera parameters and begin
            // the preview.
            if (mPreviewCamera != null) {
                Camera.Parameters parameters = mPreviewCamera.getParameters();
                if (parameters != null) {
                    // NV21 is set explicitly because getCardImg decodes preview bytes as NV21 and
                    // the engine receives the same raw frames.
                    parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
                    parameters.setPreviewFormat(ImageFormat.NV21);

                    requestLayout();
                    parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
                    parameters.setPictureSize(mPictureSize.width, mPictureSize.height);
                    try {
                        // If the camera rejects the parameters, the error is only logged and the
                        // preview still starts with the camera's current settings.
                        mPreviewCamera.setParameters(parameters);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (mDebugMode) {
                    Log.e(TAG, "xxx  " + parameters.flatten());
                }


                // Important: Call startPreview() to start updating the preview.
                mPreviewCamera.startPreview();

            }
        }
    }


    /**
     * Consumes preview frames on its own thread so border detection and recognition never block
     * the UI thread; it ends on the sentinel frame, on a successful recognition or on any
     * exception.
     */
    class DetectThread extends Thread {
        ArrayBlockingQueue<byte[]> mPreviewQueue;
        /**
         * Updated by addDetect on the caller's thread before each frame is queued; the stop
         * sentinel passes -1, which leaves the last real size in place.
         */
        int width, height;
        int continue_match_time = 0;

        DetectThread() {
            // Holds at most ten frames.
            mPreviewQueue = new ArrayBlockingQueue<byte[]>(10);
        }

        public void addDetect(byte[] data, int width, int height) {
            Log.e(TAG, "addDetect( " + width + "，" + height + ")");
            if (width > 0) {
                this.width = width;
                this.height = height;
            }
            // ArrayBlockingQueue.add throws IllegalStateException when the queue is full rather
            // than blocking.
            mPreviewQueue.add(data);
        }

        // A one-byte frame tells run() to stop
        public void stopRun() {
            // Real NV21 frames are width*height*3/2 bytes, so a length of 1 cannot be confused
            // with a preview frame.
            byte[] data = new byte[1];

            addDetect(data, -1, -1);
        }


        /**
         * Counts how many of the four detected corners lie within 120 pixels on both axes of the
         * matching guide-frame corner: (x0,y0) with point[6..7], (x1,y0) with point[0..1], (x1,y1)
         * with point[2..3] and (x0,y1) with point[4..5]. At least three hits count as a match.
         * Because the counter is checked against 1 right after it is incremented, any matching
         * frame returns true, and a miss resets the counter.
         */
        public boolean isMatch(int x0, int y0, int x1, int y1, int[] point) {
            int ret = 0;

            if (Math.abs(x0 - point[6]) < 120 && Math.abs(y0 - point[7]) < 120) {
                ret++;
            }

            if (Math.abs(x1 - point[0]) < 120 && Math.abs(y0 - point[1]) < 120) {
                ret++;
            }


            if (Math.abs(x1 - point[2]) < 120 && Math.abs(y1 - point[3]) < 120) {
                ret++;
            }

            if (Math.abs(x0 - point[4]) < 120 && Math.abs(y1 - point[5]) < 120) {
                ret++;
            }


            Log.d(TAG, "inside " + Arrays.toString(point) + " <>" + x0 + ", " + y0 + ", " + x1 + ", " + y1 + "           " + ret);


            if (ret > 2) {
                continue_match_time++;
                if (continue_match_time >= 1) {
                    return true;
                }
            } else {
                continue_match_time = 0;
            }
            return false;
        }


        public void run() {
            try {
                byte[] cur = null;
                float TOP = -1;
                float BOTTOM = -1;
                float LEFT = -1;
                float RIGHT = -1;

                for (; ; ) {
                    // Blocks until a frame or the stop sentinel arrives.
                    cur = mPreviewQueue.take();
                    if (cur.length == 1) {
                        Log.e(TAG, "stop DetectThread");
                        return;
                    }
                    // The guide bounds are computed from the first frame only and reused for the
                    // rest of the thread's life. Example 1280x720: TOP = 90, BOTTOM = 630, h2 =
                    // 540, LEFT = (1280 - 540/0.618)/2 ≈ 203.1, RIGHT ≈ 1076.9.
                    if (TOP < 0) {
                        // Guide frame bounds: 1/8 margins vertically, width from the 0.618 ratio

                        float w1 = height;
                        float h1 = width;

                        float max_height = w1;

                        TOP = max_height * 0.125f;
                        BOTTOM = max_height - TOP;
                        float h2 = BOTTOM - TOP;
                        LEFT = (h1 - h2 / 0.618f) / 2;
                        RIGHT = h1 - LEFT;

                    }

                    Log.e(TAG, "XXXXXXX " + width + ", " + height + "- [ " + LEFT + ", " + (height - BOTTOM) + ", " + RIGHT + ", " + (height - TOP) + "]");

                    long start = System.currentTimeMillis();
                    // Vertical bounds are passed as height - BOTTOM and height - TOP, so with
                    // 1280x720 the search box is (203, 90) to (1076, 630).
                    int[] retXX = detectBorder(cur, width, height, (int) LEFT, (int) (height - BOTTOM), (int) RIGHT, (int) (height - TOP));


                    long end = System.currentTimeMillis();
                    Log.e(TAG, "DetectCard retXX " + retXX + "  " + (end - start) + "           " + Arrays.toString(retXX));

                    int[] ret = null;


                    if (retXX == null) {
                        // When no border is found, recognition is skipped and control falls
                        // through to re-arm the callback for the next frame.
                        mPreview.showBorder(null, false);
                    } else {
                        ret = new int[8];
                        Log.e(TAG, Arrays.toString(retXX));
                        // ret keeps the raw engine corners for ImageState, while retXX is rotated
                        // in place to (height - y, x) for each corner.
                        for (int i = 0; i < 4; i++) {

                            ret[i * 2 + 0] = retXX[i * 2 + 0];
                            ret[i * 2 + 1] = retXX[i * 2 + 1];

                            int x = retXX[i * 2 + 0];

                            retXX[i * 2 + 0] = height - retXX[i * 2 + 1];
                            retXX[i * 2 + 1] = x;

                        }

                        // A second pass applies the same rotation again, so the net effect on a
                        // raw corner (x, y) is (height - x, height - y). Example with height 720:
                        // (100, 200) becomes (520, 100) and then (620, 520).
                        for (int i = 0; i < 4; i++) {
                            int x = retXX[i * 2 + 0 + 0];
                            retXX[i * 2 + 0 + 0] = height - retXX[i * 2 + 1];
                            retXX[i * 2 + 0 + 1] = x;
                        }


                        ImageState.getImageState().setDetectBorderCorners(ret);
                        int[] real = retXX;
                        // The guide bounds are passed in the order TOP, LEFT, BOTTOM, RIGHT as x0,
                        // y0, x1, y1.
                        boolean match = isMatch((int) TOP, (int) LEFT, (int) BOTTOM, (int) RIGHT, real);
                        mPreview.showBorder(real, match);
                        if (match) {
                            Log.e(TAG, "匹配识别 ");
                        }

                        long start1 = System.currentTimeMillis();
                        // Recognition runs on every frame with a detected border, whether or not
                        // isMatch succeeded. A true result from the subclass ends the thread
                        // without re-arming the callback.
                        if (recognizeCard(cur, width, height)) {
                            Log.e(TAG, "stop DetectThread");
                            return;
                        }
                    }
                    // Re-arming the one-shot callback here is what asks for the next frame, so
                    // frames reach the queue one at a time in auto mode.
                    if (isAutoMode) {
                        resumePreviewCallback();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null once the engine is released, which run() treats the same as no border found.
     */
    private int[] detectBorder(byte[] data, int width, int height, int leftX, int leftY, int rightX, int rightY) {
        synchronized (mEngineLock) {
            if (mEngineReleased) {
                return null;
            }
            return ccr.detectBorder(data, width, height, leftX, leftY, rightX, rightY);
        }
    }

    /**
     * positions holds four (x, y) corners; the crop spans the smaller x of corners 0 and 3 to the
     * larger x of corners 1 and 2, and the smaller y of corners 0 and 1 to the larger y of corners
     * 2 and 3. Example: [100,200, 500,210, 505,260, 98,255] crops 407x60 at (98, 200). Any
     * exception, such as a rectangle outside the bitmap, yields null.
     */
    private static Bitmap getNumberImg(Bitmap img, int[] positions) {
        Bitmap retBitmap = null;
        try {
            int left = Math.min(positions[0], positions[6]);
            int right = Math.max(positions[2], positions[4]);
            int top = Math.min(positions[1], positions[3]);
            int bottom = Math.max(positions[5], positions[7]);
            Rect r = new Rect(left, top, right, bottom);
            // min and abs keep the width and height positive even if the corners come in reversed
            // order.
            retBitmap = Bitmap.createBitmap(img, Math.min(r.left, r.right), Math.min(r.top, r.bottom), Math.abs(r.right - r.left), Math.abs(r.bottom - r.top));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retBitmap;
    }

    /**
     * Converts an NV21 frame to a Bitmap by compressing the whole frame to JPEG at quality 80 and
     * decoding it again; returns null if any step throws.
     */
    private static Bitmap getCardImg(byte[] data, int width, int height) {
        Bitmap retBitmap = null;
        try {
            YuvImage im = new YuvImage(data, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            im.compressToJpeg(new Rect(0, 0, width, height), 80, byteStream);
            byte[] bytes = byteStream.toByteArray();
            retBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return retBitmap;
    }

    private boolean recognizeCard(byte[] data, int width, int height) {

        boolean hasResult = false;
        ResultData result;
        // The result is read under the engine lock so recognition cannot run against a released
        // engine.
        synchronized (mEngineLock) {
            result = mEngineReleased ? null : ccr.recognize(data, width, height);
        }

        // Only a positive code is treated as a card result; zero, a negative code or null leaves
        // hasResult false so the detect thread keeps going.
        if (result != null && result.getCode() > 0) {
            Bitmap bitmap = getCardImg(data, width, height);
            Bitmap numBitmap = null;
            if(null != bitmap){
                numBitmap = getNumberImg(bitmap, result.getCardNumPos());
            }

            String folderDir = getImageFolder();
            // The cropped number image is written only when both the crop and a folder exist; if
            // saving fails, the result is still delivered without a shot path.
            if (numBitmap != null && !TextUtils.isEmpty(folderDir)) {

                String numImgPath = folderDir + "/IMG_NUM" + System.currentTimeMillis() + ".jpg";
                Log.e("numImgPath:", numImgPath);
                try {
                    BitmapUtils.saveBitmap(numBitmap, numImgPath);
                    result.setBankShotsPath(numImgPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }


            Log.e(TAG, "匹配识别到result " + result.toString());
            // The subclass's return value decides whether the detect thread stops.
            hasResult = onRecognizeResult(result);
        }


        return hasResult;
    }


    /**
     * Recognizes a still bitmap rather than a preview frame. The bitmap is first saved to the
     * image folder, because the engine reads it from that path. recognizeSelect fills borderPos
     * with the card corners, and when a card number is found, a trimmed card image and a number
     * image are cut out using the rotate angle. All three file names share one timestamp. An
     * IOException from saving the original bitmap is thrown to the caller.
     */
    protected ResultData recPhoto(Bitmap bitmap) throws IOException {
        ResultData resultData;
        String folderDir = getImageFolder();
        long time = System.currentTimeMillis();
        String imgPath = folderDir + "/IMG_" + time + ".jpg";
        String trimImgPath = folderDir + "/IMG_TRIM" + time + ".jpg";
        String numImgPath = folderDir + "/IMG_NUM" + time + ".jpg";

        BitmapUtils.saveBitmap(bitmap, imgPath);
        Log.e("imgPath:", imgPath);
        int[] borderPos = new int[8];
        resultData = ccr.recognizeSelect(imgPath, borderPos);
        if (resultData != null && resultData.getCardNumber() != null) {
            Log.e(TAG, resultData.getCardNumber());
            if (!TextUtils.isEmpty(trimImgPath)) {
                try {
                    Bitmap postBitmap = ccr.ProcessImageSelect(imgPath, borderPos, resultData.getRotateAngle());
                    if (postBitmap != null) {
                        BitmapUtils.saveBitmap(postBitmap, trimImgPath);
                    }
                    resultData.setTrimImagePath(trimImgPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!TextUtils.isEmpty(numImgPath)) {
                try {
                    Bitmap postBitmap = ccr.ProcessImageSelect(imgPath, resultData.getCardNumPos(), resultData.getRotateAngle());
                    if (postBitmap != null) {
                        BitmapUtils.saveBitmap(postBitmap, numImgPath);
                    }
                    resultData.setBankShotsPath(numImgPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return resultData;
    }


    protected abstract String getImageFolder();

    private void checkAppKey(final String appKey) {

        // Engine init runs off the main thread; onPostExecute runs on the main thread and reports
        // any nonzero code to onInitError.
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... v) {
                return ccr.init(TkBankScannerBaseActivity.this, appKey);
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result != 0) {
                    onInitError(result);
                }
            }
        };
        task.execute();
    }

    protected abstract void onInitError(Integer result);

    protected abstract boolean onRecognizeResult(ResultData result);


    private void initMyViews() {
        RelativeLayout layout = new RelativeLayout(this);
        mPreview = new Preview(this);
        // The translucent black background shows around the letterboxed preview.
        layout.setBackgroundColor(Color.parseColor("#89000000"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.addView(mPreview, params);


        View customView = getCustomView();

        // Added after the preview, so the subclass's view is drawn above the camera image.
        layout.addView(customView, params);
        setContentView(layout);

        mRootView = layout;
    }


    protected abstract View getCustomView();

    @Override
    @SensorsDataInstrumented
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes the new intent to the analytics helper.
        PushAutoTrackHelper.onNewIntent(this, intent);

    }

    /**
     * The camera stops its preview after takePicture, so this must be called before another
     * capture; it also clears isStopPreview so takeMyPicture works again.
     */
    protected void restartPreview() {
        if (mCamera != null) {
            Log.e(TAG, "restartPreview");
            mCamera.startPreview();
            isStopPreview = false;
        }
        if (isAutoMode) {
            resumePreviewCallback();
        }
    }

    /**
     * Switching to manual mode clears the one-shot callback so no further frames are queued;
     * switching back re-arms it.
     */
    protected void setAutoMode(boolean autoMode) {
        isAutoMode = autoMode;
        if (isAutoMode) {
            resumePreviewCallback();

        } else {
            pausePreviewCallback();
        }

    }


    /**
     * Set when a capture starts and cleared by restartPreview, so a second takePicture is not
     * issued while the preview is stopped.
     */
    private boolean isStopPreview = false;

    protected void takeMyPicture() {
        // Captures only in manual mode, with an open camera and no capture already pending.
        if (!isAutoMode && mCamera != null && !isStopPreview) {
            isStopPreview = true;
            Log.e(TAG, "takeMyPicture");
            mCamera.takePicture(null, null, jpegCallback);
        }
    }

    protected abstract void onPictureTaken(byte[] data);

    /**
     * Uses the back-camera formula (sensor orientation - display rotation + 360) % 360. Example:
     * sensor orientation 90 with the locked portrait rotation 0 gives 90.
     */
    protected void setDisplayOrientation() {

        CameraInfo info =
                new CameraInfo();
        Camera.getCameraInfo(defaultCameraId, info);
        WindowManager wm = getWindowManager();
        int rotation = wm.getDefaultDisplay().getRotation();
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
        int result = (info.orientation - degrees + 360) % 360;
        mCamera.setDisplayOrientation(result);
    }

    /**
     * Only the JPEG callback is registered, and its bytes are handed to the subclass's
     * onPictureTaken.
     */
    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Log.e(TAG, "onPictureTaken");
            TkBankScannerBaseActivity.this.onPictureTaken(data);
        }
    };


}
