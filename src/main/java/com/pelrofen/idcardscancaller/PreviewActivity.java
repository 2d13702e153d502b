/*
 * Runs a full-screen, portrait-locked camera screen that finds an ID card in live preview frames,
 * recognizes it and returns the result to the caller. onResume opens the camera and asks for a
 * single preview frame. onPreviewFrame starts DetectThread the first time and, in automatic mode,
 * passes each frame to it through a one-slot queue. The thread asks IDCardScanSDK for the card
 * border, turns it into portrait coordinates, draws it through Preview and DetectView, and
 * recognizes the frame once the border lines up with the on-screen frame and focus has succeeded.
 * It then asks for the next frame, so only one frame is in flight at a time. Manual mode captures
 * a JPEG into ImageState, and the album button returns the path of a picked image.
 */
package com.pelrofen.idcardscancaller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrofen.idcardscan.sdk.CommonUtil;
import com.pelrofen.idcardscan.sdk.IDCardScanSDK;
import com.pelrofen.idcardscan.sdk.ResultData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

import braneto.v6.R;

/**
 * Implements Camera.PreviewCallback so that setOneShotPreviewCallback(this) delivers each
 * requested frame to onPreviewFrame below.
 */
public class PreviewActivity extends Activity implements Camera.PreviewCallback {
    /**
     * Intent extra key whose value onCreate passes, possibly null, to
     * IDCardScanSDK.initIDCardScan.
     */
    public static final String EXTRA_KEY_APP_KEY = "EXTRA_KEY_APP_KEY";
    /**
     * Result extra key under which onActivityResult returns the file path of an image picked from
     * the album.
     */
    public static final String EXTRA_KEY_RESULT_PHOTODATA = "EXTRA_KEY_PHOTORESULT";

    private static final String TAG = "PreviewActivity";
    /**
     * Created lazily by the first onPreviewFrame call, so onDestroy must check it for null before
     * stopping it.
     */
    private DetectThread mDetectThread = null;
    private Preview mPreview = null;
    /**
     * Opened in onResume and set to null in onPause before it is released; autoFocus and the click
     * handlers check for null because of this.
     */
    private Camera mCamera = null;
    /**
     * Overwritten in onCreate with the real display density; 2.0 only applies before that.
     */
    private float mDensity = 2.0f;
    private IDCardScanSDK mIDCardScanSDK = null;
    /**
     * Set in onCreate to the index of the last back-facing camera found; if none is back-facing it
     * stays at 0.
     */
    private int defaultCameraId;//默认后置
    /**
     * Replaced in onCreate by the app's private files directory, which is passed to recognize as
     * the folder for its output images.
     */
    private String mImageFolder = "/sdcard/idcardscan/";

    /**
     * Intent extra key read by changeTipsView; the value "4" selects the portrait-side tips and
     * sample image, and any other non-empty value selects the emblem side.
     */
    public static final String ORIENTATION_ID = "ORIENTATION_ID";
    /**
     * Overwritten from the intent on each changeTipsView call; if the extra is missing, this
     * becomes null.
     */
    protected String orientation = "4";// "4" 为人像面，其余为国徽面


    /**
     * Fixed tip texts; changeTipsView copies either the front pair or the back pair into tipsStr1
     * and tipsStr2.
     */
    protected static String frontID_tips1 = "未检测到身份证";
    protected static String frontID_tips2 = "请将身份证人像置于框内,确保边缘对齐画面清晰";
    protected static String backID_tips1 = "未检测到身份证";
    protected static String backID_tips2 = "请将国徽放在扫描框中";

    /**
     * These stay null when the intent carries no ORIENTATION_ID value, because changeTipsView
     * assigns them only for a non-empty value.
     */
    String tipsStr1 = null;
    String tipsStr2 = null;

    /**
     * When true, onDraw outlines the detected border and surfaceChanged logs the flattened camera
     * parameters; it is false here.
     */
    private boolean mDebugMode = false;
    /**
     * When false, onPreviewFrame stops handing frames to DetectThread, and a capture happens only
     * through btnTakePhoto.
     */
    private boolean isAutoMode = true;//识别模式。true:自动识别  false:手动识别

    /**
     * 获取资源ID
     *
     * @param context  上下文
     * @param resType  资源类型
     * @param resName  资源名称
     */
    public static int getResourceID(Context context, String resType,
                                    String resName) {
        // getIdentifier returns 0 when this package has no resource with that name and type.
        int resID = context.getResources().getIdentifier(resName, resType,
                context.getPackageName());
        return resID;
    }
    /**
     * The shutter and raw callbacks do nothing; jpegCallback is the only one of the three that
     * acts.
     */
    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
        }
    };
    private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {

        }
    };
    /**
     * Stores the captured JPEG bytes in the ImageState singleton and finishes with RESULT_OK and
     * an empty intent, so the caller must read the image from ImageState rather than from the
     * result extras.
     */
    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            ImageState mImageState = ImageState.getImageState();
            mImageState.setImageBytes(data);

            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };
    /**
     * False on the first onResume, when the surface callbacks set up the camera themselves; set to
     * true afterwards, so later resumes attach the newly opened camera by calling those callbacks
     * directly.
     */
    boolean mNeedInitCameraInResume = false;


    /**
     * The only message the handler acts on; autoFocusing through it lets focus be retried or
     * delayed without blocking, and removeMessages can cancel a pending retry.
     */
    private static final int MSG_AUTO_FOCUS = 100;
    /**
     * Built during field initialization on the main thread, so its messages run on the main
     * thread, where the camera was opened.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUTO_FOCUS:
                    autoFocus();
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Exceptions from autoFocus are only printed. Because no focus callback follows a failed call,
     * the refocus loop then stops until a touch, a click or onResume schedules it again.
     */
    private void autoFocus() {
        if (null != mCamera) {
            try {
                mCamera.autoFocus(focusCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the result of the last autofocus. DetectThread recognizes a matched frame only while
     * this is true.
     */
    boolean isFocus = false;
    /**
     * Forms the focus loop. A success sets isFocus and refocuses after 2000 ms; a failure clears
     * isFocus and retries at once. A null camera ends the loop.
     */
    Camera.AutoFocusCallback focusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
                Log.d("lz","success=="+success);
                if (success) {
                    if (camera != null) {
                        isFocus = true;
                        mHandler.sendEmptyMessageDelayed(MSG_AUTO_FOCUS, 2000);
                    }
                } else {
                    if (camera != null) {
                        isFocus = false;
                        mHandler.sendEmptyMessage(MSG_AUTO_FOCUS);
                    }
                }
        }
    };

    /**
     * Root layout; changeTipsView adds the rotated labels, mode buttons and sample images to it on
     * top of the preview.
     */
    private RelativeLayout mRootView;

    /**
     * Hosts the camera SurfaceView at child index 0 and an info TextView at index 1, with
     * DetectView laid out over the surface. It picks a preview size when measured and configures
     * and starts the camera when the surface changes.
     */
    private class Preview extends ViewGroup implements SurfaceHolder.Callback {
        private final String TAG = "Preview";

        private SurfaceView mSurfaceView = null;
        private SurfaceHolder mHolder = null;
        private Camera.Size mPreviewSize = null;
        private List<Camera.Size> mSupportedPreviewSizes = null;
        /**
         * Separate from the activity's mCamera field; setCamera sets it, and setCamera(null) makes
         * the surface callbacks skip their camera work.
         */
        private Camera mCamera = null;
        private DetectView mDetectView = null;
        private TextView mInfoView = null;
        private TextView mCopyRight = null;

        /**
         * The order of addView matters, because onLayout treats index 0 as the surface and index 1
         * as the info view.
         */
        public Preview(Context context) {
            super(context);

            mSurfaceView = new SurfaceView(context);
            addView(mSurfaceView);

            mInfoView = new TextView(context);
            addView(mInfoView);

            mDetectView = new DetectView(context);
            addView(mDetectView);

            mHolder = mSurfaceView.getHolder();
            mHolder.addCallback(this);

        }

        /**
         * Keeps only sizes whose width/height ratio is within 0.2 of w/h and, among them, the one
         * whose height is closest to expectHeight. If no size passes the ratio test, it takes the
         * closest height among all sizes. Returns null for a null list. Example: w=1920, h=1080
         * (ratio 1.78) and expectHeight 1080 make 1920x1080 win with a difference of 0 over
         * 1280x720 with a difference of 360.
         */
        private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h, int expectHeight) {

            final double ASPECT_TOLERANCE = 0.2;
            double targetRatio = (double) w / h;
            if (sizes == null)
                return null;

            Camera.Size optimalSize = null;
            double minDiff = Double.MAX_VALUE;

            // Try to find an size match aspect ratio and size
            for (Camera.Size size : sizes) {
                if (Math.abs((double) (size.width) / size.height - targetRatio) > ASPECT_TOLERANCE)
                    continue;
                // The strict less-than keeps the earlier size when two heights are equally close.
                if (Math.abs(size.height - expectHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - expectHeight);
                }
            }

            // Cannot find the one match the aspect ratio, ignore the
            // requirement
            if (optimalSize == null) {
                // Second pass over every size, ignoring the ratio, so any non-empty list yields a
                // size.
                minDiff = Double.MAX_VALUE;
                for (Camera.Size size : sizes) {
                    if (Math.abs(size.height - expectHeight) < minDiff) {
                        optimalSize = size;
                        minDiff = Math.abs(size.height - expectHeight);
                    }
                }
            }
            return optimalSize;
        }

        /**
         * Camera preview sizes are landscape, so width and height are swapped to match the
         * portrait screen. The surface is then scaled to fit inside this view without distortion
         * and centered. DetectView gets the same rectangle so that its drawing lines up with the
         * preview pixels.
         */
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            if (changed && getChildCount() > 0) {
                // the preview surface
                View child = getChildAt(0);

                final int width = r - l;
                final int height = b - t;

                int previewWidth = width;
                int previewHeight = height;

                if (mPreviewSize != null) {
                    previewWidth = mPreviewSize.height;
                    previewHeight = mPreviewSize.width;
                }

                // Center the child SurfaceView within each, keep the ratio,
                if (width * previewHeight > height * previewWidth) {
                    // The view is relatively wider than the preview, so height is kept and empty
                    // columns appear left and right.
                    final int scaledChildWidth = previewWidth * height / previewHeight;
                    final int childLeft = (width - scaledChildWidth) / 2;
                    final int childRight = (width + scaledChildWidth) / 2;
                    child.layout(childLeft, 0, childRight, height);
                    mDetectView.layout(childLeft, 0, childRight, height);
                } else {
                    // Otherwise width is kept and the gap goes above and below. Example: view
                    // 1080x2160 with preview 1920x1080 gives previewWidth 1080, previewHeight
                    // 1920; 1080*1920 is not greater than 2160*1080, so the height is
                    // 1920*1080/1080 = 1920, top is 120 and bottom is 2040.
                    final int scaledChildHeight = previewHeight * width / previewWidth;
                    final int childTop = (height - scaledChildHeight) / 2;
                    final int childBottom = (height + scaledChildHeight) / 2;
                    child.layout(0, childTop, width, childBottom);
                    mDetectView.layout(0, childTop, width, childBottom);
                }
                // The info view at index 1 gets the full rectangle passed to this view.
                getChildAt(1).layout(l, t, r, b);
            }
        }

        /**
         * Accepts whatever size the parent offers, then, once setCamera has supplied the supported
         * sizes, chooses the preview size that surfaceChanged later applies.
         */
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            setMeasuredDimension(width, height);
            Log.e(TAG, "xxxx onMesaure " + width + " " + height);
            if (mSupportedPreviewSizes != null) {
                // The target height is the screen width when that width is from 721 to 1080
                // pixels, and 720 otherwise. Example: width 1440 gives 720, and width 1080 gives
                // 1080.
                int expectHeight = 720;
                if (width > 720 && width <= 1080) {
                    expectHeight = width;
                }
                // Height and width are passed swapped so that the target ratio is the portrait
                // screen turned to landscape, the orientation of the camera sizes.
                mPreviewSize = getOptimalPreviewSize(mSupportedPreviewSizes, height, width,
                        expectHeight);
                Log.e(TAG, "xxxx mPreviewSize " + mPreviewSize.width + " " + mPreviewSize.height);
            }
        }

        /**
         * Caches the supported preview sizes and requests a layout so that onMeasure picks a size.
         * Passing null only clears the camera reference and keeps the old size list.
         */
        public void setCamera(Camera camera) {
            mCamera = camera;
            if (camera != null) {
                mSupportedPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();
                requestLayout();
            }
        }

        public void showBorder(int[] border, boolean match) {
            mDetectView.showBorder(border, match);
        }

        /**
         * Applies the size chosen in onMeasure and the NV21 format, tells DetectView that size,
         * then starts the preview. It relies on onMeasure having run with a camera set, and it
         * returns early while no camera is attached, for example after onPause.
         */
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            if (null == mCamera) {
                return;
            }
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
            parameters.setPreviewFormat(ImageFormat.NV21);
            requestLayout();

            // DetectView divides by these values in onSizeChanged and onDraw, so they must be set
            // before it next lays out or draws a border.
            mDetectView.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
            mCamera.setParameters(parameters);


            if (mDebugMode) {
                Log.e(TAG, "xxx  " + parameters.flatten());
            }

            // Starting the preview is what lets the one-shot preview callback armed in onResume
            // deliver its frame.
            mCamera.startPreview();
        }

        /**
         * Binds the camera to the drawing surface; an IOException here is only logged and leaves
         * the preview blank.
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                if (mCamera != null) {
                    mCamera.setPreviewDisplay(holder);
                }
            } catch (IOException exception) {
                Log.e(TAG, "IOException caused by setPreviewDisplay()", exception);
            }

        }

        /**
         * Only stops the preview; onPause releases the camera.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mCamera != null) {
                mCamera.stopPreview();
            }
        }

    }

    /**
     * Transparent overlay over the preview that dims everything outside the scan frame, draws
     * corner brackets on the frame and, in debug mode, outlines the detected card border.
     */
    private class DetectView extends View {
        private Paint paint = null;
        /**
         * Eight ints, four x,y corner pairs in portrait preview pixels, as rotated by
         * DetectThread; null when no card was found.
         */
        private int[] border = null;
        private String result = null;
        private boolean match = false;

        private int mColorNormal = Color.GREEN;
        private int mColorMatch = Color.WHITE;

        private int previewWidth;
        private int previewHeight;

        public DetectView(Context context) {
            super(context);
            paint = new Paint();
            paint.setColor(Color.RED);
        }

        /**
         * Clipping with DIFFERENCE leaves only the area outside the frame paintable, so drawColor
         * dims just that area. save and restore keep the clip from affecting the lines drawn after
         * it.
         */
        @Override
        public void onDraw(Canvas canvas) {
            canvas.save();
            // 在预览框以外绘制半透明遮罩
            canvas.clipPath(mClipPath, Region.Op.DIFFERENCE);
            canvas.drawColor(Color.parseColor("#88000000"));
            canvas.restore();


            if (mDebugMode && border != null) {
                paint.setStrokeWidth(2);
                paint.setColor(Color.parseColor("#1782EF"));
                // The portrait x axis spans the preview height, so view width divided by
                // previewHeight turns preview pixels into view pixels. Example: view width 1080
                // with preview 1920x1080 gives 1.0. The same factor serves y because onLayout
                // keeps the aspect ratio.
                float factor = ((float) getWidth()) / previewHeight;

                // The four lines join corners 0 to 1 to 2 to 3 and back to 0.
                canvas.drawLine(border[0] * factor, border[1] * factor, border[2] * factor,
                        border[3] * factor, paint);

                canvas.drawLine(border[2] * factor, border[3] * factor, border[4] * factor,
                        border[5] * factor, paint);

                canvas.drawLine(border[4] * factor, border[5] * factor, border[6] * factor,
                        border[7] * factor, paint);

                canvas.drawLine(border[6] * factor, border[7] * factor, border[0] * factor,
                        border[1] * factor, paint);
            }

            // 绘制外围框样式
            paint.setColor(Color.parseColor("#1782EF"));
            // Each corner gets a horizontal and a vertical line of length cornerSize. The
            // horizontal ones extend by half the stroke width past the corner, so the thick
            // strokes meet without a notch.
            float barWidth = cornerSize;
            float barStrokeWidth = cornerStrokeWidth;
            paint.setStrokeWidth(barStrokeWidth);
            // 左上角
            canvas.drawLine(mClipRect.left-cornerStrokeWidth/2, mClipRect.top, mClipRect.left + barWidth, mClipRect.top, paint);
            canvas.drawLine(mClipRect.left, mClipRect.top, mClipRect.left, mClipRect.top + barWidth, paint);
            // 右上角
            canvas.drawLine(mClipRect.right - barWidth, mClipRect.top, mClipRect.right+cornerStrokeWidth/2, mClipRect.top, paint);
            canvas.drawLine(mClipRect.right, mClipRect.top, mClipRect.right, mClipRect.top + barWidth, paint);
            // 右下角
            canvas.drawLine(mClipRect.right - barWidth, mClipRect.bottom, mClipRect.right+cornerStrokeWidth/2, mClipRect.bottom, paint);
            canvas.drawLine(mClipRect.right, mClipRect.bottom - barWidth, mClipRect.right, mClipRect.bottom, paint);
            // 左下角
            canvas.drawLine(mClipRect.left-cornerStrokeWidth/2, mClipRect.bottom, mClipRect.left + barWidth, mClipRect.bottom, paint);
            canvas.drawLine(mClipRect.left, mClipRect.bottom - barWidth, mClipRect.left, mClipRect.bottom, paint);
        }

        /**
         * Runs when the overlay gets its size from onLayout. It rebuilds the frame and then hands
         * its top edge to addTipsView, which adds the labels only the first time.
         */
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // x scales by previewHeight and y by previewWidth because the landscape preview is
            // shown turned to portrait.
            upateClipRegion(((float) getWidth()) / previewHeight, ((float) getHeight() / previewWidth));
            addTipsView((int) mClipRect.top);
        }

        public void setPreviewSize(int width, int height) {
            previewWidth = width;
            previewHeight = height;
        }

        /**
         * DetectThread calls this from its own thread; postInvalidate may be called off the UI
         * thread and schedules onDraw there.
         */
        public void showBorder(int[] border, boolean match) {
            this.border = border;
            this.match = match;
            postInvalidate();
        }

        /**
         * 裁剪画布
         */
        Path mClipPath = new Path();
        /**
         * mClipPath and mClipRect are rebuilt by upateClipRegion and read by onDraw for the mask
         * and the corner brackets.
         */
        RectF mClipRect = new RectF();
        float mRadius = 6;//矩形圆角半径
        int mRectWidth = 6;
        float cornerSize = 20;
        float cornerStrokeWidth = 3.5f;
        boolean boolUpdateClip = true;
        boolean boolServiceUpdateClip = false;

        /**
         * Sets a zero corner radius, so the frame has square corners, and an 8 dp bracket stroke.
         * It then takes the frame rectangle from getPositionWithArea and turns it into the clip
         * path.
         */
        public void upateClipRegion(float x,float y) {
                // 切割一个圆角矩形路径
                float density = getResources().getDisplayMetrics().density;
                mRadius = 0*density;
                mRectWidth = (int) (9*density);
                // From HONEYCOMB onward the overlay is drawn in a software layer, which renders
                // the clipPath used in onDraw.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                cornerStrokeWidth = 8*density;

                // With isVertical false, x and y do not affect the result; the frame depends only
                // on the view size.
                Map<String,Float> map = getPositionWithArea(getWidth(),getHeight(),x,y);
                float l = map.get("left");
                float r = map.get("right");
                float t = map.get("top");
                float b = map.get("bottom");
                Log.e("upateClipRegion ",getWidth()+",getHeight():"+getHeight());
                Log.e("upateClipRegion ",l+",right:"+r+",top:"+t+",bottom:"+b);
                topMarginValue = (int) t;

                // Resetting first keeps repeated size changes from stacking several rectangles in
                // one path.
                mClipPath.reset();
                mClipRect.set(l, t, r , b);
                mClipPath.addRoundRect(mClipRect, mRadius, mRadius, Path.Direction.CW);
        }
    }


    /**
     * Needs every control view created in onCreate, which calls this last. Click handlers only
     * change modes or start captures, while the scanning itself is driven by preview frames.
     */
    private void initListener() {
        // Tapping the preview cancels any pending refocus and focuses at once, so a single focus
        // loop continues from the new callback.
        mPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {

                try {
                    if (mCamera != null) {
                        mHandler.removeMessages(MSG_AUTO_FOCUS);
                        mCamera.autoFocus(focusCallback);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Switches to manual mode: highlights this label, swaps the automatic wording in tips1 for
        // the manual one, and shows the capture button. onPreviewFrame then stops feeding
        // DetectThread, so no frame re-arms the one-shot callback and frame delivery stops.
        takePhoto.setOnClickListener(new View.OnClickListener() { // 切换到手动模式
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (isAutoMode) {
                    takePhoto.setTextColor(Color.parseColor("#1782EF"));
                    tips1.setText(tipsStr1.replace("自动", "手动"));
                    autoOcr.setTextColor(Color.WHITE);
                    isAutoMode = false;
                    btnTakePhoto.setVisibility(View.VISIBLE);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Switches back to automatic mode and hides the capture button.
        autoOcr.setOnClickListener(new View.OnClickListener() { // 切换到自动模式
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (!isAutoMode) {
                    autoOcr.setTextColor(Color.parseColor("#1782EF"));
                    takePhoto.setTextColor(Color.WHITE);
                    tips1.setText(tipsStr1.replace("手动", "自动"));
                    isAutoMode = true;
                    btnTakePhoto.setVisibility(View.GONE);
                    // Frame delivery stopped in manual mode, so one frame is requested here to
                    // restart the detection loop.
                    resumePreviewCallback();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Opens an image picker for external images and falls back to a GET_CONTENT chooser if no
        // app handles ACTION_PICK. Request code 2 is the one onActivityResult checks.
        album.setOnClickListener(new View.OnClickListener() { // 从相册中选择
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Intent oeIntent = new Intent(Intent.ACTION_PICK, null);
                oeIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                try {
                    // Both attempts use request code 2 so that onActivityResult handles either
                    // picker the same way.
                    startActivityForResult(oeIntent, 2);
                } catch (ActivityNotFoundException anf) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, 2);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });


        // Visible only in manual mode; the capture ends the activity through jpegCallback.
        btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                takeMyPicture();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
    /**
     * Requests exactly one more preview frame. DetectThread calls this after each frame it
     * handles, which keeps only one frame in flight.
     */
    private void resumePreviewCallback() {
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(this);
        }
    }
    // 获取指定显示尺寸
    public Map<String,Float> getPositionWithArea(int w,int h,float x,float y) {
        // Computes the scan frame for an area of w by h pixels under the keys left, right, top and
        // bottom. Both DetectView, with its own size, and DetectThread, with the frame turned to
        // portrait, use it, so the drawn frame and the matching region agree.
        Map<String, Float> position = new HashMap<String, Float>();
        float left =0,right=0,top=0,bottom=0;
        // Vertical mode gives a wide frame 5% in from each side, with its top at y*200 and a
        // height of 0.618 of its width.
        if (isVertical) {
            left  = w * 0.05f;
            right = w - left;  // 右边距与左边距相等
            top   = y * 200f;
            bottom = top+ (right-left)*0.618f; // 底边距
        }else{
            // Otherwise the frame is tall: 12.5% in from each side, with a height of width/0.618,
            // centered vertically. Example: w=1080, h=1920 gives left 135, right 945, height about
            // 1310.7, top about 304.7 and bottom about 1615.3.
            left = w * 0.125f;
            right = w - left;  // 右边距与左边距相等
            top   = (h - ((right-left)/0.618f))/2f;
            bottom = h-top; // 底边距
        }
        position.put("left",left);
        position.put("right",right);
        position.put("top",top);
        position.put("bottom",bottom);
        return position;
    }
    TextView tips = null;
    private Button btnTakePhoto;
    /**
     * Chooses the branch in getPositionWithArea; false here, which gives the tall frame for a card
     * held sideways.
     */
    boolean isVertical = false;
    int ivalue = 0;
    int topMarginValue = 0;
    private TextView takePhoto, autoOcr;

    private TextView tips1, tips2, toastTips;

    private TextView album;

    /**
     * Sample images; changeTipsView shows touxiang for orientation "4" and guohui for any other
     * non-empty value.
     */
    private ImageView touxiang, guohui, zhengyangtu, fanyangtu, closeIV;
    /**
     * Locks the screen to portrait and sets it full screen and kept awake. It builds the root
     * layout with the preview filling it, creates the label views, picks the back camera, starts
     * SDK initialization off the main thread and attaches the listeners. The camera itself is
     * opened in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every 90-degree label rotation and the border rotation in DetectThread assume this fixed
        // portrait orientation.
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        final Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // requestWindowFeature has to run before setContentView below, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        mDensity = getResources().getDisplayMetrics().density;

        // The app's private files directory; it is created if absent so that recognize has a
        // folder to write into.
        mImageFolder = getFilesDir().getPath();
        Log.e("mImageFolder", mImageFolder);
        File f = new File(mImageFolder);
        if (!f.exists()) {
            f.mkdirs();
        }

        mPreview = new Preview(this);
        float density = getResources().getDisplayMetrics().density;

        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setBackgroundColor(Color.parseColor("#89000000"));

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.addView(mPreview, params1);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.setMargins(0, 0, 0, (int)(50*density));

        // Setting the root as content view here lets changeTipsView add the controls later, once
        // the scan frame is known.
        setContentView(relativeLayout);
        mRootView = relativeLayout;

        // These controls are only created here. changeTipsView styles them and adds them to
        // mRootView once DetectView knows where the frame is.
        tips1 = new TextView(this);
        tips2 = new TextView(this);
        toastTips = new TextView(this);
        takePhoto = new TextView(this);
        autoOcr = new TextView(this);
        btnTakePhoto = new Button(this);


        touxiang = new ImageView(this);
        guohui = new ImageView(this);
        zhengyangtu = new ImageView(this);
        fanyangtu = new ImageView(this);
        closeIV = new ImageView(this);
        album = new TextView(this);
        // 获取照相机数量
        numberOfCameras = Camera.getNumberOfCameras();
        // A single CameraInfo is reused for each index; only the facing field is checked.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                defaultCameraId = i;
            }
        }

        // 添加点击聚焦
        mPreview.setOnTouchListener(new View.OnTouchListener() {

            // Any touch on the preview cancels pending refocus and refocuses. Returning false lets
            // the event go on, so the preview's click listener also runs.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (null != mCamera) {
                    mHandler.removeMessages(MSG_AUTO_FOCUS);
                    autoFocus();
                }
                return false;
            }
        });

        mIDCardScanSDK = new IDCardScanSDK();
        // May be null when the caller omits the extra; it is passed on as is.
        String appkey = getIntent().getStringExtra(EXTRA_KEY_APP_KEY);

        // Initializes the SDK off the main thread. Any non-zero return code is treated as failure
        // and shows a non-cancelable dialog with the code and its message text; OK closes the
        // activity.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return mIDCardScanSDK.initIDCardScan(PreviewActivity.this, appkey);
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result != 0) {
                    new AlertDialog.Builder(PreviewActivity.this)
                            .setMessage("Error：" + result + "\nMsg:"
                                    + CommonUtil.commentMsg(result))
                            .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                        @Override
                                        @SensorsDataInstrumented
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                        }
                                    })
                            .setCancelable(false)
                            .create()
                            .show();
                }
            }
        }.execute();
        initListener();
    }

    /**
     * Called from DetectView.onSizeChanged with the frame's top edge in pixels.
     */
    void addTipsView(int topMargin) {
        changeTipsView(topMargin);
    }
    /**
     * Guards against adding the controls to mRootView twice, since adding a view that already has
     * a parent throws.
     */
    boolean mHasAddTips = false;
    String commentTipsString = "请将证件放入预览框";
    /**
     * Each call refreshes the tip texts and which sample image is visible from the intent. Only
     * the first call styles the controls and adds them, rotated 90 degrees, to the root layout.
     */
    void changeTipsView(int topMargin) {

        // An empty or missing extra leaves the tip texts and the sample image visibility
        // unchanged.
        orientation = getIntent().getStringExtra(ORIENTATION_ID);
        Log.e("asos", "orientation imgType == " + orientation);
        if (!TextUtils.isEmpty(orientation)) {
            tipsStr1 = orientation.equals("4") ? frontID_tips1 : backID_tips1;
            tipsStr2 = orientation.equals("4") ? frontID_tips2 : backID_tips2;
            if (orientation.equals("4")) {
                touxiang.setVisibility(View.VISIBLE);
                guohui.setVisibility(View.GONE);
            } else {
                touxiang.setVisibility(View.GONE);
                guohui.setVisibility(View.VISIBLE);
            }
        }

        // Later size changes skip this block, so labels keep the positions computed from the first
        // frame.
        if (!mHasAddTips) {
            tips1.setTextSize(19f);
            tips1.setTextColor(Color.WHITE);
            tips1.setText(tipsStr1);
            tips2.setTextSize(18f);
            tips2.setTextColor(Color.WHITE);
            tips2.setText(tipsStr2);
            toastTips.setTextSize(18f);
            toastTips.setTextColor(Color.parseColor("#1782EF"));
            toastTips.setVisibility(View.GONE);
            takePhoto.setTextSize(17f);
            takePhoto.setTextColor(Color.WHITE);
            takePhoto.setText("拍照");
            autoOcr.setTextSize(17f);
            autoOcr.setTextColor(Color.parseColor("#1782EF"));
            autoOcr.setText("识别");
            album.setTextSize(16f);
            album.setTextColor(Color.WHITE);
            album.setText("相册");
            Resources resources = getResources();
            Drawable top = resources.getDrawable(getResourceID(this,"drawable", "fxc_kh_take_photo_album_selector"));
            album.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);

            btnTakePhoto.setBackgroundResource(getResourceID(this,"drawable", "idscanner_lib_paizhao_selector"));
            btnTakePhoto.setVisibility(View.GONE);

            touxiang.setImageResource(getResourceID(this,"drawable", "fxc_kh_takephoto_lib_touxiang"));
            guohui.setImageResource(getResourceID(this,"drawable", "fxc_kh_takephoto_lib_guohui"));


            // widthDP holds the screen width in pixels, not dp; each rotated label is that wide.
            int widthDP = getResources().getDisplayMetrics().widthPixels;
            float density = getResources().getDisplayMetrics().density;
            // 页面中间显示 [预览框是竖向之后，这里只好取右边距了]
            RelativeLayout.LayoutParams currentParams = null;

            currentParams = new RelativeLayout.LayoutParams(widthDP, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A label as wide as the screen, pulled past the edge by half its width, ends up
            // centered on a column 30 dp from the edge. Example: width 1080 and density 3 give 90
            // - 540 = -450, so the label spans x 450 to 1530 and its center sits at x 990.
            currentParams.rightMargin = (int)(30.0f * density) - widthDP/2;
            tips1.setRotation(90);
            tips1.setGravity(Gravity.CENTER_HORIZONTAL);
            // Offsets the label 32 dp less than the frame's top edge.
            currentParams.topMargin = (int) (topMargin - 32 * getResources().getDisplayMetrics().density);
            currentParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            currentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            mRootView.addView(tips1, currentParams); // 身份证

            currentParams = new RelativeLayout.LayoutParams(widthDP, ViewGroup.LayoutParams.WRAP_CONTENT);
            currentParams.leftMargin = (int)(30.0f * density) - widthDP/2;
            tips2.setRotation(90);
            tips2.setGravity(Gravity.CENTER_HORIZONTAL);
            currentParams.topMargin = (int) (topMargin - 32 * getResources().getDisplayMetrics().density);
            currentParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            currentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            mRootView.addView(tips2, currentParams); // 请将身份证置于预览框中央

            currentParams = new RelativeLayout.LayoutParams(widthDP, ViewGroup.LayoutParams.WRAP_CONTENT);
            currentParams.leftMargin = (int)(90.0f * density) - widthDP/2;
            toastTips.setRotation(90);
            toastTips.setGravity(Gravity.CENTER_HORIZONTAL);
            currentParams.topMargin = (int) (topMargin - 32 * getResources().getDisplayMetrics().density);
            currentParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            currentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            mRootView.addView(toastTips, currentParams); // "请将证件放入预览框"

            currentParams = new RelativeLayout.LayoutParams(widthDP, ViewGroup.LayoutParams.WRAP_CONTENT);
            currentParams.leftMargin = (int)(120.0f * density) - widthDP/2;
            takePhoto.setRotation(90);
            takePhoto.setGravity(Gravity.CENTER);
            // The mode labels are placed from the bottom using the frame top minus 35 dp, and put
            // in columns 120 dp and 80 dp from the left edge.
            currentParams.bottomMargin = (int) (topMargin - 35 * getResources().getDisplayMetrics().density);
            currentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            currentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            mRootView.addView(takePhoto, currentParams); // "拍照"

            currentParams = new RelativeLayout.LayoutParams(widthDP, ViewGroup.LayoutParams.WRAP_CONTENT);
            currentParams.leftMargin = (int)(80.0f * density) - widthDP/2;
            autoOcr.setRotation(90);
            autoOcr.setGravity(Gravity.CENTER);
            currentParams.bottomMargin = (int) (topMargin - 35 * getResources().getDisplayMetrics().density);
            currentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            currentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            mRootView.addView(autoOcr, currentParams); // "识别"

            // The capture button sits centered 18 dp above the bottom and stays hidden until
            // manual mode.
            currentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btnTakePhoto.setRotation(90);
            currentParams.bottomMargin = (int)(18.0f*getResources().getDisplayMetrics().density);
            currentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            currentParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            mRootView.addView(btnTakePhoto, currentParams); // 拍照按钮

            currentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            touxiang.setRotation(90);
            currentParams.bottomMargin = (int)(128.0f*getResources().getDisplayMetrics().density);
            currentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            currentParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            mRootView.addView(touxiang, currentParams); // 身份证正面样图

            currentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            guohui.setRotation(90);
            currentParams.rightMargin = (int)(88.0f*density);
            currentParams.topMargin = (int)(158.0f*getResources().getDisplayMetrics().density);
            currentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            currentParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            currentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            mRootView.addView(guohui, currentParams);// 身份证反面样图
            // Set only after every addView call, so a throw in this block would leave it false.
            mHasAddTips = true;
        }
    }
    /**
     * Shown when the camera cannot be opened; it cannot be dismissed except by OK, which closes
     * the activity.
     */
    private void showFailedDialogAndFinish() {
        new AlertDialog.Builder(this).setMessage(R.dimen.abc_action_bar_icon_vertical_padding_material).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int arg1) {
                        finish();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, arg1);
                    }
                }).create().show();
    }

    private int numberOfCameras;

    /**
     * Converts dp to whole pixels.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. Example: 10 dp at density 2.75
        // gives 27.5 + 0.5, which is 28.
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * Needs an open camera with a running preview; the result arrives in jpegCallback.
     */
    private void takeMyPicture() {
        mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
    }

    /**
     * Releases the SDK and stops the detection thread. Pending focus messages are dropped, so the
     * handler does not run autoFocus for a finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mIDCardScanSDK != null) {
            mIDCardScanSDK.release();
        }

        if (mDetectThread != null) {
            mDetectThread.stopRun();
        }
        // Removing the message keeps the focus loop from outliving the activity.
        mHandler.removeMessages(MSG_AUTO_FOCUS);
    }

    /**
     * Hands the camera back so other apps can use it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            Camera camera = mCamera;
            // The field is cleared before release, so handlers that check mCamera see null instead
            // of a released camera.
            mCamera = null;
            // Clearing the one-shot callback prevents a frame from arriving for the released
            // camera.
            camera.setOneShotPreviewCallback(null);
            mPreview.setCamera(null);
            camera.release();
        }
    }

    /**
     * Returns false for a null list; otherwise it tests membership with equals through indexOf.
     */
    public boolean isSupported(String value, List<String> supported) {
        return supported == null ? false : supported.indexOf(value) >= 0;
    }

    /**
     * Reopens the camera on every resume, because onPause releases it. If opening fails, it shows
     * the failure dialog and returns before mNeedInitCameraInResume is set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            mCamera = Camera.open(defaultCameraId);
        } catch (Exception e) {
            e.printStackTrace();
            // The dialog's OK button finishes the activity; no camera setup follows.
            showFailedDialogAndFinish();
            return;
        }
        mPreview.setCamera(mCamera);
        setDisplayOrientation();
        try {
            mCamera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On a later resume the surface may already exist, so the surface callbacks are called
        // directly to bind and start the new camera. Focus is then scheduled after 100 ms.
        if (mNeedInitCameraInResume) {
            mPreview.surfaceCreated(mPreview.mHolder);
            mPreview.surfaceChanged(mPreview.mHolder, 0, mPreview.mSurfaceView.getWidth(),
                    mPreview.mSurfaceView.getHeight());
            mHandler.sendEmptyMessageDelayed(MSG_AUTO_FOCUS, 100);
        }

        // Set after the first successful resume, so only later resumes take the branch above.
        mNeedInitCameraInResume = true;
    }

    long voiceStart = 0L;
    long voiceEnd = 0L;
    /**
     * Counts consecutive frames in which isMatch found the border aligned; a frame that does not
     * match resets it to 0.
     */
    int continue_match_time = 0;
    int continue_match_time_smaller = 0;
    int continue_match_time_bigger = 0;
    /**
     * Worker thread that takes preview frames, detects and recognizes the card, and finishes the
     * activity on success. It shares isFocus, continue_match_time and the ImageState singleton
     * with the main thread.
     */
    private class DetectThread extends Thread {
        /**
         * Capacity one means only the newest frame waits; an older unprocessed frame is dropped.
         */
        private ArrayBlockingQueue<byte[]> mPreviewQueue = new ArrayBlockingQueue<byte[]>(1);

        private int width;
        private int height;
        int biggerNumSum = 0, smallerNumSum = 0, countSum = 0;

        /**
         * Puts the SDK result and its image paths into the result intent and finishes; it runs on
         * the worker thread.
         */
        private void showResult(ResultData resultData) {
            Intent intent = new Intent();
            intent.putExtra("EXTRA_KEY_RESULT", resultData);

            intent.putExtra("EXTRA_KEY_RESULT_IS_COMPLETE", resultData.isComplete());

            // The original image path is used when present, and the trimmed image path otherwise;
            // with neither, no image extra is added.
            if (resultData.getOriImagePath() != null) {
                intent.putExtra("EXTRA_KEY_RESULT_IMAGE", resultData.getOriImagePath());
            } else if (resultData.getTrimImagePath() != null) {
                intent.putExtra("EXTRA_KEY_RESULT_IMAGE",
                        resultData.getTrimImagePath());
            }

            if (resultData.getAvatarPath() != null) {
                intent.putExtra("EXTRA_KEY_RESULT_AVATAR", resultData.getAvatarPath());
            }

            if (resultData.getIdShotsPath() != null) {
                intent.putExtra("EXTRA_KEY_RESULT_NUMBER_IMAGE",
                        resultData.getIdShotsPath());
            }

            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        /**
         * Called on the main thread from onPreviewFrame and by stopRun.
         */
        public void addDetect(byte[] data, int width, int height) {
            // Clearing a waiting frame first keeps add from hitting a full queue, since add throws
            // when no capacity is left.
            if (mPreviewQueue.size() == 1) {
                mPreviewQueue.clear();
            }
            mPreviewQueue.add(data);

            this.width = width;
            this.height = height;

        }
        /**
         * Compares each detected corner with the matching frame corner and counts those within 120
         * pixels on both axes; at least three of four must be close. Example: frame
         * (135,305,945,1615) with every corner 50 px off gives 4, so it matches; one corner 200 px
         * off still gives 3; two give 2, which fails and resets the counter.
         */
        public boolean isMatch(int left, int top, int right, int bottom,int[] data) {
            // d is the tolerance in portrait preview pixels per axis.
            int c = 0, d = 120;
            if (Math.abs(left - data[6]) < d && Math.abs(top - data[7]) < d) {
                c++;
            }
            if (Math.abs(right - data[0]) < d && Math.abs(top - data[1]) < d) {
                c++;
            }
            if (Math.abs(right - data[2]) < d && Math.abs(bottom - data[3]) < d) {
                c++;
            }
            if (Math.abs(left - data[4]) < d && Math.abs(bottom - data[5]) < d) {
                c++;
            }
            Log.e("aaaaaaaaaa", "inside " + Arrays.toString(data));
            Log.e("aaaaaaaaaa",left+", "+top+", "+right+", "+bottom);
            // The corner order follows DetectThread's rotation: pair 0 is top-right, 1 is
            // bottom-right, 2 is bottom-left and 3 is top-left.
            if (c > 2) {
                continue_match_time++;



                // The counter has just been incremented, so a single matching frame passes;
                // requiring several consecutive matches means raising this threshold.
                if (continue_match_time >= 1) {

                    return true;
                }

            } else {
                continue_match_time = 0;
            }
            return false;
        }
        /**
         * Loops until it reads the one-byte stop marker, a recognition succeeds or an exception
         * occurs.
         */
        @Override
        public void run() {
            try {

                while (true) {

                    // take blocks until the main thread adds a frame.
                    byte[] data = mPreviewQueue.take();

                    // stopRun() 放入长度为 1 的数据以结束线程
                    if (data.length == 1) {
                        break;
                    }

                    // The landscape frame is turned to portrait, so the frame rectangle is
                    // computed for a width of the frame height and a height of the frame width.
                    int w = this.height;// 此处高低转为横向高低
                    int h = this.width;


                    // The x and y scale arguments do not matter in the non-vertical branch, so 1
                    // is passed.
                    Map<String, Float> scale = getPositionWithArea(w,h,1, 1);
                    float _l = scale.get("left");
                    float _r = scale.get("right");
                    float _t = scale.get("top");
                    float _b = scale.get("bottom");

                    // Maps the portrait frame back into landscape frame coordinates as the search
                    // region. Landscape x is portrait y and landscape y is height minus portrait
                    // x. Example: frame 1920x1080 gives the portrait frame (135, 304.7, 945,
                    // 1615.3) and the arguments 304, 135, 1615, 945.
                    int[] border = mIDCardScanSDK.detectBorder(data, width, height,
                            (int) _t, (int) (height - _r), (int) _b, (int) (height - _l));

                    if (border != null) {
                        Log.d("DetectCard", "DetectCard >>>>>>>>>>>>> " + Arrays.toString(border));
                        // 角度旋转
                        for (int i = 0; i < 4; i++) {
                            // Each point (x, y) becomes (height - y, x), turning landscape frame
                            // pixels into portrait display pixels. Example: with height 1080,
                            // (304,135) becomes (945,304), the portrait top-right corner.
                            int a = 2 * i + 0;
                            int b = a + 1;

                            // The temporary value keeps the original x before border[a] is
                            // overwritten.
                            int tmp = border[a];
                            border[a] = height - border[b];
                            border[b] = tmp;

                        }

                        // The rotated corners are also stored in the shared ImageState for use
                        // outside this thread.
                        ImageState mImageState = ImageState.getImageState();
                        mImageState.setDetectBorderCorners(border);

                        // The frame edges are truncated to ints for the 120-pixel comparison.
                        boolean match = isMatch((int)_l,(int) _t,(int) _r,(int) _b,border);
                        mPreview.showBorder(border, match);

                        // Recognition runs only on an aligned frame taken while focus is reported.
                        // A null result keeps scanning with the next frame.
                        if (match && isFocus) {
                            ResultData rst = mIDCardScanSDK.recognize(data, width, height,
                                    mImageFolder);
                            if (rst != null) {
                                showResult(rst);
                                // Ends the thread without asking for another frame, since
                                // showResult has finished the activity.
                                return;
                            }
                        }
                    } else {
                        mPreview.showBorder(null, false);
                    }
                    // Asks for the next frame only after this one is fully handled.
                    resumePreviewCallback();
                }

            } catch (Exception e) {
                // Any exception ends the thread after printing it; no further frames are
                // requested, so detection stops.
                e.printStackTrace();
            }
        }

        /**
         * A one-byte array is the stop marker that run checks for; the -1 sizes are never used.
         */
        public void stopRun() {
            addDetect(new byte[1], -1, -1);
        }
    }

    /**
     * Arrives on the main thread once per setOneShotPreviewCallback call.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read on each call, so a change made in surfaceChanged applies from the next
        // frame on.
        Camera.Size pictureSize = camera.getParameters().getPreviewSize();
        // The first frame starts the worker thread and, 100 ms later, the focus loop.
        if (mDetectThread == null) {
            mDetectThread = new DetectThread();
            mDetectThread.start();
            mHandler.sendEmptyMessageDelayed(MSG_AUTO_FOCUS, 100);
        }
        // In manual mode the frame is dropped and nothing re-arms the callback, so delivery pauses
        // until automatic mode is chosen again.
        if (isAutoMode) {
            mDetectThread.addDetect(data, pictureSize.width, pictureSize.height);
        }
    }

    /**
     * Passes new intents to PushAutoTrackHelper after the normal handling.
     */
    @Override
    @SensorsDataInstrumented
    protected void onNewIntent(@SuppressWarnings("NullableProblems") Intent intent) {
        super.onNewIntent(intent);
        PushAutoTrackHelper.onNewIntent(this, intent);
    }

    // 设置拍照预览
    private void setDisplayOrientation() {
        // Rotates the preview to match the screen, using the back-camera rule of sensor
        // orientation minus display rotation.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(defaultCameraId, cameraInfo);
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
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

        int result;
        // Adding 360 keeps the result from going negative. Example: sensor 90 with rotation 0
        // gives 90, and sensor 90 with rotation 270 gives 180.
        result = (cameraInfo.orientation - degrees + 360) % 360;
        mCamera.setDisplayOrientation(result);
    }

    /**
     * Handles only a successful album pick (request code 2); a cancelled pick leaves the scanner
     * running.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or a non-OK result is ignored here.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            // Converts the picked content URI to a file path, which is returned under
            // EXTRA_KEY_RESULT_PHOTODATA.
            String path = ScannerPictureUtils.uri2FilePath(this, data.getData());
            Bitmap bitmap = ScannerPictureUtils.loadBitmapWithFile(path);
            ScannerPictureUtils.Bitmap2Bytes(bitmap);
            Intent intent = new Intent();
            // 相册处理 返回图片路径
            intent.putExtra(EXTRA_KEY_RESULT_PHOTODATA, path);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

}
