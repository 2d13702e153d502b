/*
 * Hosts a full-screen rear-camera preview that scans an ID card, with subclasses supplying the
 * overlay view, the detection rectangle, the app key, the image folder and the result handling.
 * onCreate builds the layout, picks the back camera and starts SDK initialisation in the
 * background. onResume opens the camera and arms a one-shot preview callback. onPreviewFrame
 * starts DetectThread lazily and queues frames. The thread maps the on-screen rectangle into frame
 * coordinates, asks the SDK for the card border, checks that all four corners fit, then recognises
 * the frame. In auto mode it re-arms the callback after each frame; manual mode uses takePicture
 * and a cropped JPEG instead.
 */
package com.jalvirex.mobile.account.idscaner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.pelrofen.idcardscan.sdk.IDCardScanSDK;
import com.pelrofen.idcardscan.sdk.ResultData;
import com.pelrofen.idcardscancaller.ScannerPictureUtils;
import com.pelrofen.nativelib.IDCardScan;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.open.base.tools.PictureUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public abstract class TkIDScannerBaseActivity extends Activity implements Camera.PreviewCallback {

	public static final int CLOSE_COMOLETE_CHECK=0;
	public static final int OPEN_COMOLETE_CHECK=1;
	/**
	 * Passed by reflection to the native SetExpansion after the SDK reports successful
	 * initialisation.
	 */
	private static final int EXPANSION = 20;
	/**
	 * Tolerance, in frame pixels, that isMatch allows between each corner of the detection box and
	 * the detected card corner.
	 */
	private static final int DEFAULT_CARD_VALID_RANGE = 20;
	private Camera mCamera;
	/**
	 * Ends up as the highest-numbered back-facing camera; it stays 0 if none is found.
	 */
	private int defaultCameraId;
	protected IDCardScanSDK mIDCardScanSDK;
	private int numberOfCameras;
	private Preview mPreview;
	private RelativeLayout mRootView;
	/**
	 * False on the first resume, because the surface callbacks will configure the camera
	 * themselves. After that it is true, so a resume whose surface survived re-runs
	 * surfaceCreated/surfaceChanged by hand; surfaceDestroyed clears it again.
	 */
	private boolean mNeedInitCameraInResume = false;

	private static final String TAG = "TkIDScannerBaseActivity";

	private boolean mDebugMode = false;
	/**
	 * Only read in this class: while true, onPreviewFrame drops frames instead of queueing them.
	 */
	protected boolean isRecognizing = false;
	protected boolean isAutoMode = true;
	/**
	 * Set by takeMyPicture and cleared by restartPreview, so a second capture cannot start before
	 * the preview is restarted.
	 */
	protected boolean isStopPrereview = false;


	/**
	 * 初始化布局
	 */
	private void initMyViews() {
		// Preview is added before the custom view, so the subclass overlay draws on top of the
		// camera image.
		mPreview = new Preview(TkIDScannerBaseActivity.this);
		RelativeLayout rootView = new RelativeLayout(TkIDScannerBaseActivity.this);
		rootView.setBackgroundColor(Color.parseColor("#89000000"));

		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rootView.addView(mPreview,mLayoutParams);//添加SurfaceView
		rootView.addView(getCustomView(),mLayoutParams);//添加想要真添加的自定义View

		setContentView(rootView);
		mRootView=rootView;

	}

	/**
	 * Scans every camera and keeps the index of a back-facing one; any failure shows a toast and
	 * closes the activity.
	 */
	private void initData(){
		try {
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			numberOfCameras = Camera.getNumberOfCameras();
			for (int i = 0; i < numberOfCameras; i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					defaultCameraId = i;//获取后置摄像头ID
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(TkIDScannerBaseActivity.this,"无法连接到相机,请检查权限设置",Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * 初始化各种点击事件
	 */
	private void initListener(){
		// A tap on the preview requests autofocus with no callback; exceptions from the camera are
		// printed and ignored.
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
	 * 验证AppKey，并初始化识别SDK
	 */
	private void checkAppKey(final String appKey){

		// SDK initialisation runs off the main thread; onPostExecute runs on it, and a result code
		// of 0 means success.
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... voids) {
				int res = mIDCardScanSDK.initIDCardScan(TkIDScannerBaseActivity.this,appKey);
				return res;
			}

			@Override
			protected void onPostExecute(Integer resCode) {
				if(0==resCode) { //识别对焦扩展20

					try {
						// The static native SetExpansion is looked up by reflection; if the lookup
						// or call fails, scanning continues without it.
						Method m1 = IDCardScan.class.getDeclaredMethod("SetExpansion",
								int.class);
						m1.invoke(null, EXPANSION);
					}catch (Exception e) {
						e.printStackTrace();

					}
				}else{
					onInitError(resCode);
				}

			}
		}.execute();

	}

	/**
	 * SDK初始化失败回调
	 * @param resCode
	 */
	protected abstract void onInitError(Integer resCode);



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 若使用此行代码，则布局方向不会随着屏幕的旋转发生改变
		// 竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// 保持屏幕常亮，无标题，全屏
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature must come before setContentView, which initMyViews calls further
		// down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Covers API 12 to 18; KitKat and later get immersive-sticky full screen with a hidden
		// navigation bar.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(View.GONE);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 针对android 4.4及以上版本，隐藏navigationbar
			getWindow().getDecorView()
					.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
									| View.SYSTEM_UI_FLAG_FULLSCREEN
									| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION ); // hide nav bar
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//透明状导航栏
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}


		// Order matters: initListener needs mPreview, and checkAppKey needs mIDCardScanSDK to
		// exist.
		initMyViews();
		initData();
		initListener();
		mIDCardScanSDK = new IDCardScanSDK();
		checkAppKey(getAppKey());
	}

	/**
	 * Wraps the SurfaceView and turns the camera's supported sizes into the preview and picture
	 * sizes used when the surface changes.
	 */
	class Preview extends ViewGroup implements SurfaceHolder.Callback {

		SurfaceView mSurfaceView;
		SurfaceHolder mHolder;
		Size mPreviewSize;
		Size mPictureSize;
		List<Size> mSupportedPreviewSizes;
		List<Size> mSupportedPictureSizes;
		/**
		 * Null between onPause and the next onResume, and every surface callback checks for that.
		 */
		Camera mPreviewCamera;

		/**
		 * 构造方法
		 * @param context
		 */
		Preview(Context context) {

			super(context);
			mSurfaceView = new SurfaceView(context);
			addView(mSurfaceView);
			mHolder = mSurfaceView.getHolder();
			mHolder.addCallback(this);
		}

		/**
		 * 获得最优的PreviewSize
		 * @param sizes               支持的PreviewSize
		 * @param w                   宽
		 * @param h                   高
		 * @param defaultWidth        未使用
		 * @return
		 */
		private Size getOptimalPreviewSize(List<Size> sizes, int w, int h, int defaultWidth) {

			//屏幕的长宽比
			float radio = 0;
			// radio is the long side over the short side, so argument order does not matter. If
			// either side is 0, radio stays 0, almost no size passes the filter, and the first
			// size is returned.
			if (w > 0 && h > 0) {
				if (w > h) {
					radio = (float) w / h;
				} else {
					radio = (float) h / w;
				}
			}

			Size optimalSize = null;
			int max = Math.max(h, w);
			//最小宽度差
			int minDif = max;
			// Keeps sizes whose width/height is within 0.15 of radio and picks the width closest
			// to the longer view side. Example: 1080x1920 gives radio 1.78; 1920x1080 gives dif 0
			// and wins; 1280x720 gives dif 640; 640x480 (1.33) is skipped.
			for (Size s : sizes) {
				float r = (float) s.width / (float) s.height;
				Log.d(TAG, s.width + ",h:" + s.height + ",r:" + r + ",radio:" + radio);

				if (Math.abs(r - radio) < 0.15f) {
					int dif = Math.abs(s.width - max);
					Log.d(TAG, "h:" + s.height + ",dif:" + minDif);
					if(minDif > dif){
						minDif = dif;
						optimalSize = s;
					}
				}
			}

			if(optimalSize != null){
				return optimalSize;
			}else{
				return sizes.get(0);
			}
		}


		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			//根据预览的PreviewSize调整SurfaceView的大小
			final int childCount = getChildCount();
			// Only the first child is laid out, and only when the bounds change.
			if (changed && childCount > 0) {
				View childView = getChildAt(0);

				final int width = right - left;
				final int height = bottom - top;

				int previewWidth = width;
				int previewHeight = height;

				// previewWidth and previewHeight equal the view's own size, so this test is false
				// and the else branch lays the SurfaceView over the whole area.
				if (width * previewHeight > height * previewWidth) {
					//设置左右留黑边
					final int scaledChildWidth = previewWidth * height / previewHeight;
					childView.layout((width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height);
				} else {
					//设置上下留黑边
					final int scaledChildHeight = previewHeight * width / previewWidth;
					childView.layout(0, (height - scaledChildHeight) / 2, width, (height + scaledChildHeight) / 2);
				}
			}

		}




		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			//设置SurfaceView的大小
			final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
			final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
			setMeasuredDimension(width, height);
			Log.e("TkIDScannerBaseActivity", "xxxx onMesaure " + width + " " + height);
			// Sizes are only chosen once setCamera has filled the supported lists. Height and
			// width are passed in swapped order, which getOptimalPreviewSize treats the same.
			if (mSupportedPreviewSizes != null) {
				//自适应PreviewSize的大小
				mPreviewSize = getOptimalPreviewSize(mSupportedPreviewSizes, height, width, 0);
				mPictureSize = getOptimalPreviewSize(mSupportedPictureSizes, height, width, 0);
			}
		}

		/**
		 * 设置Camera
		 */
		public void setCamera(Camera camera) {
			mPreviewCamera = camera;
			if (mPreviewCamera != null) {
				try {
					// requestLayout triggers onMeasure, which sets mPreviewSize and mPictureSize
					// before surfaceChanged reads them. A null camera leaves the previous lists in
					// place.
					mSupportedPreviewSizes = mPreviewCamera.getParameters().getSupportedPreviewSizes();
					mSupportedPictureSizes = mPreviewCamera.getParameters().getSupportedPictureSizes();
					//调用Size
					requestLayout();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}


		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			// Now that the size is known, set up the camera parameters and begin
			// the preview.
			if (mPreviewCamera != null) {

				Camera.Parameters parameters = mPreviewCamera.getParameters();
				if (parameters != null) {
					// The preview is set to NV21, the format the frames later handed to
					// detectBorder are in. A failed setParameters is printed, and the preview
					// still starts with the old parameters.
					parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);//设置相机预览的宽高

					parameters.setPreviewFormat(ImageFormat.NV21);
					requestLayout();
					parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
					parameters.setPictureSize(mPictureSize.width, mPictureSize.height);
					try {
						mPreviewCamera.setParameters(parameters);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (mDebugMode) {
					Log.e("TkIDScannerBaseActivity", "xxx  " + parameters.flatten());
				}
				mPreviewCamera.startPreview();
			}

		}

		public void surfaceCreated(SurfaceHolder holder) {
			// The Surface has been created, tell the camera where to draw.
			try {
				if (mPreviewCamera != null) {
					// Binds the camera output to the surface; the preview itself starts in
					// surfaceChanged.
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
			// Reset so that the next onResume waits for fresh surface callbacks instead of calling
			// them by hand.
			mNeedInitCameraInResume = false;
		}

		/**
		 * Does nothing here; DetectThread calls it from its own thread with the border, or null,
		 * and the match flag.
		 */
		public void showBorder(int[] border, boolean match) {
		}


	}

	class DetectThread extends Thread {

		/**
		 * Holds frames waiting for detection; a one-element array is the stop signal from stopRun.
		 */
		ArrayBlockingQueue<byte[]> mPreviewQueue = new ArrayBlockingQueue<byte[]>(10);
		int continue_match_time = 0;
		/**
		 * Set to -1 until the first frame, then computed once and cached, so later changes to
		 * getDetectArea or the preview size are not picked up.
		 */
		float left = -1;
		float top = -1;
		float right = -1;
		float bottom = -1;
		int picWidth;
		int picHeight;

		/**
		 * Called with the preview width as h and the height as w, so picWidth is the frame width.
		 * The size is stored only when h > 0, so the stop signal's -1 does not overwrite it.
		 */
		public void addDetect(byte[] buff, int h, int w) {
			Log.e(TAG, "addDetect（ " + h + "，" + w +"）");
			if(h > 0) {
				this.picWidth = h;
				this.picHeight = w;
			}
			mPreviewQueue.add(buff);
		}

		/**
		 * 判断识别的位置是否与设置的框位置相匹配
		 * @param t                缩放后的上边界坐标
		 * @param l                缩放并反转后的右边界坐标
		 * @param d                缩放后的下边界坐标
		 * @param r                缩放并反转后的左边界坐标
		 * @param border           识别到的卡边四个角的坐标
		 * @return
		 */
		public boolean isMatch(int t, int l, int d, int r, int[] border) {
//			(border[0], border[1]): 左上角的坐标
//			(border[2], border[3]): 右上角的坐标
//			(border[4], border[5]): 右下角的坐标
//			(border[6], border[7]): 左下角的坐标
			int p0 = border[0];
			int p1 = border[1];
			int p2 = border[2];
			int p3 = border[3];
			int p4 = border[4];
			int p5 = border[5];
			int p6 = border[6];
			int p7 = border[7];

			int match_num = 0;

			// Each test counts one corner as inside when the box edge lies outside that corner,
			// allowing for the tolerance. Example: t=300 and p0=310 passes, since 300 < 330.
			// match_num > 3 therefore needs all four corners.
			if (t < p0 + DEFAULT_CARD_VALID_RANGE && l < p1 + DEFAULT_CARD_VALID_RANGE) {
				match_num++;
			}

			if (d > p2 - DEFAULT_CARD_VALID_RANGE && l < p3 + DEFAULT_CARD_VALID_RANGE) {
				match_num++;
			}

			if (d > p4 - DEFAULT_CARD_VALID_RANGE && r > p5 - DEFAULT_CARD_VALID_RANGE) {
				match_num++;
			}

			if (t < p6 + DEFAULT_CARD_VALID_RANGE && r > p7 - DEFAULT_CARD_VALID_RANGE) {
				match_num++;
			}

			Log.d(TAG, "inside " + Arrays.toString(border) + " <>" + t + ", " + l + ", " + d + ", " + r + ">>" + match_num);

			if (match_num > 3 ) {
				continue_match_time++;
			}else{
				continue_match_time = 0;
			}

			// 连续匹配次数不足时不算匹配
			if (continue_match_time < 1) {
				return false;
			}

			return true;
		}

		/**
		 * 线程启动
		 */
		@Override
		public void run() {



			try {
				while (true) {
					byte[] tmpbuf = mPreviewQueue.take();
					// The stop signal from stopRun ends the thread.
					if (tmpbuf.length == 1) {
						return;
					}

					// 获取区域截图
					Rect detArea = getDetectArea();
					// The screen rectangle is centred horizontally. Its vertical extent is scaled
					// onto the frame's width axis, and its horizontal extent onto the height axis.
					// Example: a 1080x1920 view with a 1920x1080 frame gives scale 1, and a
					// 900-wide box yields left 90 and right 990.
					if(left < 0){
						int pw = mPreview.getWidth();
						int ph = mPreview.getHeight();
						int w = detArea.width();
						int h = detArea.height();
						int t = detArea.top;
						float t_w = picWidth / (float)ph;
						float t_h = picHeight / (float)pw;

						int l = (pw - w)/2;
						left = (int)(l * t_h + 0.5f);
						top = (int)(t * t_w + 0.5f);
						right = (int)((l + w) * t_h + 0.5f);
						bottom = (int)((t + h) * t_w + 0.5f);
					}

					Log.e(TAG, "getPositionWithArea: " + picWidth + ", " + picHeight + "- [ " + left + ", " + top + ", " + right + ", " + bottom + "]");

					long t1 = System.currentTimeMillis();
					// Left and right are mirrored by subtracting them from picHeight. With the
					// example above, detectBorder receives 90 and 990 as its right and left
					// bounds.
					int[] ret = detectBorder(tmpbuf, picWidth, picHeight, (int) top,
							(int) (picHeight - right), (int) bottom,
							(int) (picHeight - left));
					long t2 = System.currentTimeMillis();
					Log.e(TAG, "DetectCard retXX " + ret + "  " + (t2 - t1) + " " + Arrays.toString(ret));

					if (ret == null) {
						mPreview.showBorder(null, false);
					} else {

						boolean match = isMatch((int) top, (int) (picHeight - right), (int) bottom, (int) (picHeight - left), ret);
						mPreview.showBorder(ret, match);
						if (match) {
							Log.e(TAG, "匹配识别 ");
							long start = System.currentTimeMillis();
							boolean recResult = recognizeCard(tmpbuf, picWidth, picHeight);
							// A true result from onRecognizeResult ends the loop, and the callback
							// is not re-armed.
							if (recResult) {
								break;
							}
						}
					}

					// Re-arming the one-shot callback after each frame keeps one frame in flight
					// at a time.
					if (isAutoMode) {
						resumePreviewCallback();
					}
				}


			} catch (Exception e) {
				e.printStackTrace();

			}

		}

		public void stopRun(){
			addDetect(new byte[1], -1 ,-1);
		}
	}

	/**
	 * 检测是否能识别身份证
	 * @param buf                图像数据
	 * @param width              图像宽度
	 * @param height             图像长度
	 * @return
	 */
	private boolean recognizeCard(byte[] buf, int width, int height) {
		boolean ret = false;
		// The result is null when nothing is recognised, and then the thread keeps scanning.
		ResultData result = mIDCardScanSDK.recognize(buf, width, height, getImageFolder(), 1);
		if (result != null) {
			Log.e(TAG, "匹配识别到result ");
			ret = onRecognizeResult(result);
		}
		return ret;
	}

	/**
	 * 检测图像中的卡边，返回识别到的卡边
	 * @param nv21_buf            图片数据
	 * @param width               图片宽度
	 * @param height              图片高度
	 * @return
	 */
	private int[] detectBorder(byte[] nv21_buf, int width, int height,
							   int top, int right, int bottom, int left) {

		return mIDCardScanSDK.detectBorder(nv21_buf, width, height, top, right, bottom, left);
	}

	/**
	 * With a one-shot callback, each arm delivers exactly one frame to onPreviewFrame.
	 */
	private void pausePreviewCallback() {
		if (mCamera != null) {
			mCamera.setOneShotPreviewCallback(null);
		}
	}

	private void resumePreviewCallback() {
		if (mCamera != null) {
			mCamera.setOneShotPreviewCallback(this);
		}
	}

	/**
	 * 判断是否开启手动拍摄
	 * @param mode
	 */
	protected void setAutoMode(boolean mode) {
		isAutoMode = mode;
		if (isAutoMode) {
			resumePreviewCallback();
		} else {
			pausePreviewCallback();
		}
	}

	/**
	 * 暂停图片采样图像界面
	 */
	protected void takeMyPicture(){
		// Only works in manual mode, and only when no capture is pending. takePicture stops the
		// preview, so restartPreview must follow.
		if(!isAutoMode && mCamera!=null&&!isStopPrereview) {
			isStopPrereview = true;
			Log.e(TAG, "takeMyPicture");
			mCamera.takePicture(null, null, jpegCallback);
		}
	}



	/**
	 * 重新回到图像界面
	 */
	protected void restartPreview() {
		if(mCamera!=null) {
			Log.e(TAG, "restartPreview");
			mCamera.startPreview();
			isStopPrereview = false;
		}
	}

	//识别边框定位计时start
	private static final int INIT_OVER_TIME = 100;
	/**
	 * Re-runs autofocus every 2 seconds for as long as mCamera is non-null. The first message is
	 * sent 100 ms after the first frame or the resume, and onDestroy removes pending messages.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == INIT_OVER_TIME){
				try {
					if (mCamera != null) {
						mCamera.autoFocus(null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(mCamera != null){
					mHandler.sendEmptyMessageDelayed( INIT_OVER_TIME,2000);
				}
			}
			super.handleMessage(msg);
		}
	};
	//识别边框定位计时end



	private DetectThread mDetectThread;
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {

		// The preview size is read on every frame and passed as the frame size to the detect
		// thread.
		Camera.Size size = camera.getParameters().getPreviewSize(); // 获取预览大小

		// The detect thread starts on the first delivered frame, together with the autofocus loop.
		if(mDetectThread==null){
			mDetectThread = new DetectThread();
			mDetectThread.start();
			//识别边框定位计时
			mHandler.sendEmptyMessageDelayed(INIT_OVER_TIME,100);
		}
		Log.e("TkIDScannerBaseActivity", "size.width" + size.width);

		if (isAutoMode && !isRecognizing) {
			mDetectThread.addDetect(data, size.width, size.height);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The stop signal followed by join waits for the thread to leave its loop before the SDK
		// is released, so no detection runs against a released SDK.
		if(mDetectThread!=null){
			try {
				mDetectThread.stopRun();
				mDetectThread.join();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(mIDCardScanSDK!=null) {
			mIDCardScanSDK.release();
		}
		//识别边框定位计时
		mHandler.removeMessages(INIT_OVER_TIME);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// mCamera is cleared before release, so the focus loop and the detect thread's re-arm see
		// null.
		Camera camera = mCamera;
		if (camera != null) {
			mCamera = null;
			camera.setOneShotPreviewCallback(null);
			mPreview.setCamera(null);
			camera.release();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Each resume opens the camera afresh, because onPause released it; any failure shows
			// a toast and closes the activity.
			mCamera = Camera.open(defaultCameraId);
			mPreview.setCamera(mCamera);

			setDisplayOrientation();

			mCamera.setOneShotPreviewCallback(this);

			if (mNeedInitCameraInResume) {
				mPreview.surfaceCreated(mPreview.mHolder);
				mPreview.surfaceChanged(mPreview.mHolder, 0, mPreview.mSurfaceView.getWidth(), mPreview.mSurfaceView.getHeight());
				//识别边框定位计时
				mHandler.sendEmptyMessageDelayed(INIT_OVER_TIME,100);
			}
			mNeedInitCameraInResume = true;
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(TkIDScannerBaseActivity.this,"无法连接到相机,请检查权限设置",Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * 识别图片
	 * 因为是耗时操作，建议新开线程来实现该方法
	 * @param mPhoto             摄像头拍摄到的图片
	 */
	protected ResultData recPhoto(Bitmap mPhoto) throws IOException {

		// The bitmap is saved as a JPEG named by the current time, and recognition then reads it
		// back from that file.
		String imageFolder = getImageFolder();
		long time = System.currentTimeMillis();
		String imgPath = imageFolder+"/"+"IMG_"+time+ ".jpg";
		BitmapUtils.saveBitmap(mPhoto,imgPath);
		return mIDCardScanSDK.recognizeForPicture(imgPath, imageFolder);

	}

	/**
	 * 设置预览界面显示角度
	 */
	protected void setDisplayOrientation() {
		int degrees = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(defaultCameraId, info);

		int rotation = TkIDScannerBaseActivity.this.getWindowManager().getDefaultDisplay().getRotation();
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
		// The back-camera formula: a sensor orientation of 90 with rotation 0 gives 90. The
		// activity is locked to portrait, so rotation is normally 0.
		result = (info.orientation - degrees + 360) % 360;

		mCamera.setDisplayOrientation(result);
	}

	/**
	 * 自定义布局，自定义实现
	 * @return
	 */
	protected abstract View getCustomView();

	/**
	 * 光标所在边框位置,（以竖屏时左上角为原点的坐标系）
	 * @return
	 */
	protected abstract Rect getDetectArea();

	/**
	 * 应用密钥
	 * @return
	 */
	protected abstract String getAppKey();

	/**
	 * 设置识别的图片存放路径
	 * @return
	 */
	protected abstract String getImageFolder();

	/**
	 * 获取识别结果，完成识别结果的显示
	 * @param result
	 * @return：true 退出
	 */
	protected abstract boolean onRecognizeResult(ResultData result);

	/**
	 * 获取手动拍摄的图片数据
	 * @param data
	 */
	protected abstract void onPictureTaken(byte[] data);

	@Override
	@SensorsDataInstrumented
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		PushAutoTrackHelper.onNewIntent(this, intent);
	}

	private PictureCallback jpegCallback = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			Log.e("TkIDScannerBaseActivity", "onPictureTaken");
			// Crops the width to height / 0.64, centred. Example: 1920x1080 gives dstWidth 1687,
			// offset 116. An image already that narrow is passed on as the original JPEG bytes,
			// while a cropped one is re-encoded.
			Bitmap bitmap = PictureUtils.loadBitmapWithByte(data);
			int imgWidth = bitmap.getWidth();
			int imgHeight = bitmap.getHeight();
			double aspectRatio = 0.64;
			double tempW = imgHeight / aspectRatio;
			int dstWidth = (int) tempW;
			if (imgWidth > dstWidth) {
				Bitmap dstBmp = Bitmap.createBitmap(bitmap, (imgWidth - dstWidth) / 2, 0, dstWidth, imgHeight);
				bitmap.recycle();
				TkIDScannerBaseActivity.this.onPictureTaken(ScannerPictureUtils.Bitmap2Bytes(dstBmp));
			}else{
				TkIDScannerBaseActivity.this.onPictureTaken(data);
			}
		}
	};

}
