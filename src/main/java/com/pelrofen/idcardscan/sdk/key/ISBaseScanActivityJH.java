/*
 * Runs a portrait camera scan screen: it opens the first back-facing camera, shows the preview
 * under an overlay that darkens everything outside a rounded card frame, and passes frames one at
 * a time to a background thread. Each frame arrives through a one-shot preview callback and goes
 * through a one-slot queue to DetectThread. That thread calls detectBorder, turns the corners into
 * portrait coordinates, checks them against the frame rectangle and, on a match, calls
 * recognizeCard; the callback is re-armed only after the frame is handled. Preview lays out the
 * SurfaceView and DetectView, picks the preview and picture sizes and starts the camera, while
 * onResume and onPause open and release it and a handler repeats autofocus every two seconds.
 * Intent extras set the colours, the tips text and font, the close and torch buttons, and the
 * small-card frame mode.
 */
package com.pelrofen.idcardscan.sdk.key;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

@SuppressLint("InlinedApi")
public class ISBaseScanActivityJH extends Activity implements
		Camera.PreviewCallback {

	public static final String ORIENTATION_HORIZONTAL = "ORIENTATION_HORIZONTAL";

	public static final String ORIENTATION_VERTICAL = "ORIENTATION_VERTICAL";

	/**
	 * The value ORIENTATION_VERTICAL turns on mSmallCardRectMode; any other value, or none, keeps
	 * the tall frame.
	 */
	public static final String EXTRA_KEY_ORIENTATION = "EXTRA_KEY_ORIENTATION";

	public static final String EXTRA_KEY_COLOR_MATCH = "EXTRA_KEY_COLOR_MATCH";

	public static final String EXTRA_KEY_COLOR_NORMAL = "EXTRA_KEY_COLOR_NORMAL";

	public static final String EXTRA_KEY_APP_KEY = "EXTRA_KEY_APP_KEY";

	public static final String EXTRA_KEY_TIPS = "EXTRA_KEY_TIPS";

	public static final String EXTRA_KEY_TIPS_FONT_SIZE = "EXTRA_KEY_TIPS_FONT_SIZE";

	public static final String EXTRA_KEY_TIPS_FONT_COLOR = "EXTRA_KEY_TIPS_FONT_COLOR";

	public static final String EXTRA_KEY_SHOW_CLOSE = "EXTRA_KEY_SHOW_CLOSE";

	public static final String EXTRA_KEY_DEBUG_MODE = "EXTRA_KEY_DEBUG_MODE";

	/**
	 * Read into mBoolSupportPad, defaulting to true when an intent exists; false makes Preview
	 * keep the camera's aspect ratio instead of filling the view.
	 */
	public static final String EXTRA_KEY_BOOL_ALL_SCREEN = "EXTRA_KEY_BOOL_ALL_SCREEN";

	public static final String EXTRA_KEY_BOOL_SUPPORT_PAD_UI = "EXTRA_KEY_BOOL_SUPPORT_PAD_UI";

	private final String TAG = "ISCardScanActivity";
	Camera mCamera;
	/**
	 * Set to defaultCameraId each time onResume opens the camera.
	 */
	int cameraCurrentlyLocked;
	/**
	 * Created by the first preview frame and sent the exit sentinel in onDestroy.
	 */
	DetectThread mDetectThread;

	int numberOfCameras;
	/**
	 * Index of the first back-facing camera found in onCreate; it stays 0 when no camera reports
	 * facing back or every lookup fails.
	 */
	int defaultCameraId;
	RelativeLayout mRootView;
	private Preview mPreview;
	private String mTips = null;
	TextView tips;
	int tipFontSize;
	private int tipFontColor = Color.WHITE;
	/**
	 * True after setCardType(TYPE_BANKCARD); the overlay then draws a sample card number and the
	 * tips view uses the bank-card tips string.
	 */
	private boolean mPreviewForBankCard = false;

	boolean mDebugMode = false;

	/**
	 * Set when the orientation extra is ORIENTATION_VERTICAL; it selects a wide, short frame (5%
	 * side margins, height 0.618 of width) instead of the tall one (12.5% margins, height
	 * width/0.618) in both DetectThread and DetectView, and adds a 90-degree turn in yuv2rgba.
	 */
	boolean mSmallCardRectMode = false;
	private int mColorNormal = 0xFF2A7DF3;
	private int mColorMatch = 0xFF01D2FF;

	private boolean mShowClose = false;
	private boolean mBoolSupportPad = false;

	/**
	 * Guards addTipsView so the tips and buttons are added once, although onSizeChanged can fire
	 * many times.
	 */
	boolean mHasAddTips = false;

	/**
	 * Torch state, so that each tap on the flash button flips both the icon and the flash mode.
	 */
	boolean isFlight = false;

	protected final int TYPE_BANKCARD = 0;
	protected final int TYPE_IDCARD = 1;


	/**
	 * False until the first onResume ends, and false again after the surface is destroyed; when
	 * true, onResume replays surfaceCreated and surfaceChanged itself, because a surface that
	 * outlived the pause fires no new callbacks.
	 */
	boolean mNeedInitCameraInResume = false;

	/**
	 * Message code 100 drives a repeating autofocus: each message calls autoFocus and schedules
	 * the next one 2000 ms later, and the chain stops rescheduling as soon as mCamera is null.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				try {
					if (mCamera != null) {
						// A null callback starts a focus pass without waiting for its result; a
						// RuntimeException from the camera is only logged.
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
	 * Only TYPE_BANKCARD changes the mode; any other value clears mPreviewForBankCard. addTipsView
	 * reads the flag once, when the overlay is first sized.
	 */
	protected void setCardType(int type) {
		mPreviewForBankCard = type == TYPE_BANKCARD;
	}

	public void updatePreviewUI(RelativeLayout root, Camera camera) {

	}





	/**
	 * Asks the camera for exactly one more frame to onPreviewFrame; DetectThread calls this after
	 * each frame it does not finish on, which keeps frames from piling up while detection runs.
	 */
	private void resumePreviewCallback(){
		if(mCamera != null){
			try {
				mCamera.setOneShotPreviewCallback(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Returns 0 in this class. DetectThread treats a positive value as success and stops, shows a
	 * prompt and keeps scanning for -1, -2 or -3, and stops without re-arming the callback for any
	 * other value, 0 included.
	 */
	public int recognizeCard(byte[] imgData, int w, int h) {
		return 0;
	}


	/**
	 * Consumer of preview frames: it blocks on a one-slot queue, runs border detection and
	 * recognition, and updates the overlay. It ends on the one-byte sentinel, a positive
	 * recognition result, an unhandled result code or any exception.
	 */
	class DetectThread extends Thread {
		/**
		 * Frame size as the camera delivers it, with width the long side; only a positive width
		 * from addDetect updates it, so the sentinel leaves it unchanged.
		 */
		int width;
		int height;
		/**
		 * Counts consecutive frames in which isMatch saw at least three matching corners; a miss
		 * resets it to 0.
		 */
		int continue_match_time = 0;

		public DetectThread() {

		}

		/**
		 * Capacity 1: add throws IllegalStateException while a frame is still waiting, so
		 * producers depend on the one-shot callback being re-armed only after the previous frame
		 * was taken.
		 */
		ArrayBlockingQueue<byte[]> mPreviewQueue = new ArrayBlockingQueue<byte[]>(
				1);

		/**
		 * Called from the camera callback; a w of -1 comes from stopRun and keeps the stored size.
		 */
		public void addDetect(byte[] data, int w, int h) {
			Log.e(TAG, "xxx adddetect " + w + " " + h);
			if (w > 0) {
				width = w;
				height = h;
			}
			mPreviewQueue.add(data);
		}

		/**
		 * Compares the detected corners, already in portrait coordinates, with the frame
		 * rectangle; ret holds top-right (0,1), bottom-right (2,3), bottom-left (4,5) and top-left
		 * (6,7). A corner counts when both its x and its y are within 119 pixels, and three or
		 * four counting corners make a match. Example: for l=90 and t=203, a top-left corner at
		 * (150, 330) fails because |203-330| = 127.
		 */
		public boolean isMatch(int l, int t, int r, int b, int[] ret) {
			int match_data = 0;
			if (Math.abs(l - ret[6]) < 120 && Math.abs(t - ret[7]) < 120) {
				match_data++;
			}
			if (Math.abs(r - ret[0]) < 120 && Math.abs(t - ret[1]) < 120) {
				match_data++;
			}
			if (Math.abs(r - ret[2]) < 120 && Math.abs(b - ret[3]) < 120) {
				match_data++;
			}
			if (Math.abs(l - ret[4]) < 120 && Math.abs(b - ret[5]) < 120) {
				match_data++;
			}

			Log.e(TAG, "inside " + Arrays.toString(ret) + " <>" + l + ", " + t
					+ ", " + r + ", " + b + "           " + match_data);

			if (match_data > 2) {
				continue_match_time++;
				if (continue_match_time < 1)
					return false;
				else {
					return true;
				}

			} else {
				continue_match_time = 0;
			}

			return false;
		}

		@Override
		public void run() {
			// Frame rectangle in portrait coordinates (x runs across the frame height, y across
			// its width), computed once from the first frame's size; -1 means it has not been
			// computed yet.
			float rLeft = -1;
			float rTop = -1;
			float rRight = -1;
			float rBottom = -1;
			try {
				while (true) {
					byte[] datas = mPreviewQueue.take();
					if (datas.length == 1)// 末尾退出标志
						return;

					// For a 1280x720 frame the tall mode gives left 90, right 630, top (1280 -
					// 540/0.618)/2 ≈ 203 and bottom ≈ 1077; the small mode gives left 36, right
					// 684, top ≈ 440 and bottom ≈ 840.
					if (rLeft < 0) {
						if (mSmallCardRectMode) {
							rLeft = 0.05f * height;
							rRight = height - rLeft;
							rTop = (width
									- (height - rLeft - rLeft) * 0.618f) / 2;
							rBottom = width - rTop;
						} else {
							rLeft = 0.125f * height;
							rRight = height - rLeft;
							rTop = (width - (height - rLeft - rLeft) / 0.618f) / 2;
							rBottom = width - rTop;
						}
					}
					Log.e(TAG, "XXXXXXX " + width + ", " + height + "- [ "
							+ rTop + ", " + (height - rRight) + ", " + rBottom
							+ ", " + (height - rLeft) + "]");

					long t1 = System.currentTimeMillis();
					// The search rectangle goes back in landscape frame coordinates, with x from
					// rTop to rBottom and y from height - rRight to height - rLeft; in the
					// 1280x720 example that is 203..1077 by 90..630.
					int[] ret = detectBorder(datas, width, height, (int) rTop,
							(int) (height - rRight), (int) rBottom,
							(int) (height - rLeft));
					long t2 = System.currentTimeMillis();
					Log.e(TAG, "DetectCard retXX " + ret + "  " + (t2 - t1)
							+ "           " + Arrays.toString(ret));

					if (ret != null) {
						// Each landscape point (x, y) becomes (height - y, x) in portrait, a
						// 90-degree clockwise turn. For example, (203, 90) in a 720-high frame
						// becomes (630, 203), the frame's top-right corner, so landscape order
						// top-left, top-right, bottom-right, bottom-left lands in the order
						// isMatch expects.
						for (int i = 0; i < 4; i++) {
							int x = ret[2*i];
							ret[2*i] = height - ret[2*i+1];
							ret[2*i+1] = x;
						}
						boolean match = isMatch((int) rLeft, (int) rTop, (int) rRight, (int) rBottom, ret);
						// showBorder only stores the array and calls postInvalidate, which is why
						// it can be called from this worker thread.
						mPreview.showBorder(ret, match);

						if(match){
							t1 = System.currentTimeMillis();
							// Recognition gets the whole NV21 frame, not a crop; see recognizeCard
							// for how each result code ends or continues the loop.
							int ret2 = recognizeCard(datas, width, height);
							if (ret2 > 0) {
								Log.e(TAG, " recognizeCard alltime:"
										+ (System.currentTimeMillis() - t1)
										+ "           ");
								return;
							}else{
								if(ret2 == -1) {
									// Views may only be touched on the UI thread, so each prompt
									// is posted through runOnUiThread; -3 puts back the caller's
									// tips text.
									runOnUiThread(new Runnable(){
										@Override
										public void run() {
											if (tips != null) {
					                            tips.setText("注意：请将身份证正面放入预览框");
					                        }
										}
									});
								} else if(ret2 == -2) {
									runOnUiThread(new Runnable(){
										@Override
										public void run() {
											if (tips != null) {
					                            tips.setText("注意：请将身份证反面放入预览框");
					                        }
										}
									});
								} else if(ret2 == -3) {
									runOnUiThread(new Runnable(){
										@Override
										public void run() {
											if (tips != null) {
					                            tips.setText(mTips);
					                        }
										}
									});
								} else {
									return;
								}
							}
						}
					} else {
						mPreview.showBorder(null, false);
					}
					// Reached after no border was found, after a border that did not match, or
					// after a prompt code; requesting one more frame here is what keeps the loop
					// fed.
					resumePreviewCallback();
				}
			} catch (Exception e) {
				// Any exception, InterruptedException from take included, ends the thread after
				// this log; onPreviewFrame does not start another one because mDetectThread stays
				// set.
				e.printStackTrace();
			}
		}

		/**
		 * Queues a one-byte array, which run treats as the exit signal; the -1 size leaves width
		 * and height as they were.
		 */
		public void stopRun() {
			addDetect(new byte[] { 0 }, -1, -1);
		}

	}

	/**
	 * Converts an NV21 frame to a Bitmap by compressing it to JPEG at quality 80 and decoding the
	 * result. With a null location the whole frame is returned; otherwise location holds four (x,
	 * y) points, whose bounding box is cropped and rotated by angle, plus 90 degrees in small-card
	 * mode. Returns null if any step throws.
	 */
	protected Bitmap yuv2rgba(byte[] yuvData, int w, int h, int[] location, int angle) {
		try {
			YuvImage yuvImage = new YuvImage(yuvData, ImageFormat.NV21, w, h, null);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			yuvImage.compressToJpeg(new Rect(0, 0, w, h), 80, os);
			Bitmap bmp = BitmapFactory.decodeByteArray(os.toByteArray(), 0, os.size());
			if (location == null) {
				return bmp;
			}

			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			if (mSmallCardRectMode) {
				matrix.postRotate(90);
			}
			// rw and rh end up holding the largest x and y, so the crop is rw - rx wide and rh -
			// ry high; for the points (100,50), (500,60), (490,300) and (110,290) that is 400x250,
			// starting at (100, 50).
			int rw = 0;
			int rh = 0;
			int rx = Integer.MAX_VALUE;
			int ry = Integer.MAX_VALUE;
			for (int i = 0; i < 4; i++) {
				if (rx > location[2 * i]) {
					rx = location[2 * i];
				}

				if (rw < location[2 * i]) {
					rw = location[2 * i];
				}

				if (ry > location[2 * i + 1]) {
					ry = location[2 * i + 1];
				}

				if (rh < location[2 * i + 1]) {
					rh = location[2 * i + 1];
				}
			}

			// Cropping and rotation happen in a single call, and the decoded full frame is
			// recycled afterwards.
			Bitmap dst = Bitmap.createBitmap(bmp, rx, ry, rw - rx, rh - ry, matrix, false);
			bmp.recycle();

			return dst;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns null in this class, which DetectThread treats as no card found. A non-null result
	 * must hold four corner points as eight ints in landscape frame coordinates; x and y are the
	 * search rectangle's left and top edges, and w1 and h1 are its right and bottom edges, not
	 * sizes.
	 */
	public int[] detectBorder(byte[] yuvData, int w, int h, int x, int y, int w1,
			int h1) {
		return null;
	}


	/**
	 * Overlay drawn on top of the preview. It darkens everything outside a rounded frame rectangle
	 * and draws L-shaped corners, in mColorMatch while the border matches and in mColorNormal
	 * otherwise. In bank-card mode it adds a sample number, and in debug mode the detected border.
	 */
	class DetectView extends View {
		Path mClipPath = new Path();
		RectF mClipRect = new RectF();
		/**
		 * Pixel defaults; the constructor rescales these by display density.
		 */
		float mRadius = 12;
		int mRectWidth = 9;

		float mNumSize;
		float mDateSize;
		int[] border;
		String result;
		Paint paint;
		boolean match;

		Paint mTextPaint;

		/**
		 * Draws a centred placeholder card number at 35/54 of the given height and a placeholder
		 * date one sixth of the height lower. width and height are those of the card as the text
		 * reads, so a caller that rotates the canvas swaps them. Both lines use mTextPaint,
		 * because the caller passes mTextPaint as paint.
		 */
		void drawVisualNumber(Canvas canvas, float width, float height,
				Paint paint, float mNumSize) {
			paint.setTextAlign(Paint.Align.CENTER);
			mTextPaint.setTextSize(mNumSize);
			canvas.drawText(" 0000  0000  0000  0000", width / 2,
					35f * height / 54f, paint);

			canvas.drawText("      00/00", width / 2,
					35f * height / 54f + height / 6, mTextPaint);
		}

		public DetectView(Context context) {
			super(context);
			paint = new Paint();
			paint.setStyle(Style.STROKE);
			paint.setAntiAlias(true);
			float density = getResources().getDisplayMetrics().density;
			mRadius = 12 * density;
			mRectWidth = (int) (9 * density);
			paint.setTextSize(16 * density);
            // Draws this view in software, where the path clip in onDraw is supported on every API
            // level; hardware-accelerated canvases lack clipPath before API 18.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

			mTextPaint = new Paint();
			mTextPaint.setColor(0xffEEEEEE);
			mTextPaint.setAntiAlias(true);

			mNumSize = 30 * density;
			mDateSize = 20 * density;
			cornerSize = 30 * density;
			cornerStrokeWidth = 4 * density;
		}

		/**
		 * Camera preview size, set by Preview.surfaceChanged; only the debug drawing reads it.
		 */
		int previewWidth;
		int previewHeight;
		float cornerSize = 30;
		float cornerStrokeWidth = 8;

		@Override
		public void onDraw(Canvas canvas) {

			canvas.save();

			// DIFFERENCE removes the rounded frame rectangle from the clip, so the translucent
			// black fill covers only the area around it.
			canvas.clipPath(mClipPath, Region.Op.DIFFERENCE);
			canvas.drawColor(0xaa000000);

			canvas.restore();

			if (mPreviewForBankCard) {
				canvas.save();
				// In the tall frame the card lies sideways, so the canvas is moved to the frame's
				// top-right corner and turned 90 degrees, and the frame's height and width are
				// passed swapped; the small frame draws upright at 4/5 of the text size.
				if (!mSmallCardRectMode) {
					canvas.translate(mClipRect.right, mClipRect.top);
					canvas.rotate(90, 0, 0);
					drawVisualNumber(canvas, mClipRect.height(),
							mClipRect.width(), mTextPaint, mNumSize);
				} else {

					canvas.translate(mClipRect.left, mClipRect.top);
					drawVisualNumber(canvas, mClipRect.width(),
							mClipRect.height(), mTextPaint, mNumSize * 4 / 5);
				}
				canvas.restore();
			}

			if (mDebugMode && border != null) {
				paint.setStrokeWidth(3);
				paint.setColor(Color.BLUE);
				// border is in portrait frame pixels whose x spans the frame height, so the view
				// width divided by previewHeight maps it onto the view; a 1080-wide view over a
				// 1280x720 preview gives 1.5.
				float scale = getWidth() / (float) previewHeight;
				canvas.drawLine(border[0] * scale, border[1] * scale,
						border[2] * scale, border[3] * scale, paint);
				canvas.drawLine(border[2] * scale, border[3] * scale,
						border[4] * scale, border[5] * scale, paint);
				canvas.drawLine(border[4] * scale, border[5] * scale,
						border[6] * scale, border[7] * scale, paint);
				canvas.drawLine(border[6] * scale, border[7] * scale,
						border[0] * scale, border[1] * scale, paint);
			}

			if (match) {
				paint.setColor(mColorMatch);
			} else {
				paint.setColor(mColorNormal);
			}

			// Each corner is two lines of length corner. Half the stroke width is added or
			// subtracted so the thick line stays inside the frame rectangle instead of straddling
			// its edge.
			float corner = cornerSize;
			float cornerStroke = cornerStrokeWidth;

			paint.setStrokeWidth(cornerStroke);
			canvas.drawLine(mClipRect.left, mClipRect.top + cornerStroke / 2,
					mClipRect.left + corner + cornerStroke / 2, mClipRect.top
							+ cornerStroke / 2, paint);
			canvas.drawLine(mClipRect.left + cornerStroke / 2, mClipRect.top
							+ cornerStroke / 2,
					mClipRect.left + cornerStroke / 2, mClipRect.top + corner
							+ cornerStroke / 2, paint);

			canvas.drawLine(mClipRect.right - corner - cornerStroke / 2,
					mClipRect.top + cornerStroke / 2, mClipRect.right,
					mClipRect.top + cornerStroke / 2, paint);
			canvas.drawLine(mClipRect.right - cornerStroke / 2, mClipRect.top
							+ cornerStroke / 2,
					mClipRect.right - cornerStroke / 2, mClipRect.top + corner
							+ cornerStroke / 2, paint);

			canvas.drawLine(mClipRect.right - corner - cornerStroke / 2,
					mClipRect.bottom - cornerStroke / 2, mClipRect.right,
					mClipRect.bottom - cornerStroke / 2, paint);
			canvas.drawLine(mClipRect.right - cornerStroke / 2,
					mClipRect.bottom - corner - cornerStroke / 2,
					mClipRect.right - cornerStroke / 2, mClipRect.bottom
							- cornerStroke / 2, paint);


			canvas.drawLine(mClipRect.left, mClipRect.bottom - cornerStroke / 2,
					mClipRect.left + corner + cornerStroke / 2, mClipRect.bottom
							- cornerStroke / 2, paint);
			canvas.drawLine(mClipRect.left + cornerStroke / 2, mClipRect.bottom
							- corner - cornerStroke / 2, mClipRect.left
							+ cornerStroke / 2, mClipRect.bottom - cornerStroke
							/ 2, paint);

			if (mDebugMode) {
				paint.setColor(Color.WHITE);
				paint.setStrokeWidth(1);
				canvas.drawText("preview：" + previewWidth + "," + previewHeight,
						100, 50, paint);
			}
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {

			super.onSizeChanged(w, h, oldw, oldh);

			// The frame depends on the view size, so it is recomputed on every size change; the
			// tips view is placed from the frame's top edge, but only on the first call, because
			// addTipsView returns once mHasAddTips is set.
			upateClipRegion();

			addTipsView((int) mClipRect.top);
		}

		public void setPreviewSize(int x, int y) {
			previewWidth = x;
			previewHeight = y;
		}

		public void showBorder(int[] ret, boolean match) {
			border = ret; // 位置都以竖屏为基准，实际上是向右旋转90度所得
			this.match = match;
			postInvalidate();
		}

		/**
		 * Uses the same proportions as DetectThread's rectangle, applied to the view size, so the
		 * drawn frame lines up with the detection area when the view keeps the preview's aspect
		 * ratio. For a 1080x1920 view the tall mode gives left 135, right 945, top ≈ 305 and
		 * bottom ≈ 1615.
		 */
		public void upateClipRegion() {
			float mLeft = 0;
			float mRight = 0;
			float mTop = 0;
			float mBottom = 0;
			if (mSmallCardRectMode) {
				mLeft = getWidth() * 0.05f;
				mRight = getWidth() - mLeft;
				mTop = (getHeight() - (getWidth() - mLeft - mLeft) * 0.618f) / 2;
				mBottom = getHeight() - mTop;
			} else {
				mLeft = getWidth() * 0.125f;
				mRight = getWidth() - mLeft;
				mTop = (getHeight() - (getWidth() - mLeft - mLeft) / 0.618f) / 2;
				mBottom = getHeight() - mTop;
			}
			Log.e("upateClipRegion ", getWidth() + ",getHeight():"
					+ getHeight());
			Log.e("upateClipRegion ", mLeft + ",right:" + mRight + ",top:"
					+ mTop + ",bottom:" + mBottom);
			// The path is reset before the new rectangle is added; otherwise rounded rectangles
			// from earlier sizes would stay in the clip.
			mClipPath.reset();
			mClipRect.set(mLeft, mTop, mRight, mBottom);
			mClipPath.addRoundRect(mClipRect, mRadius, mRadius,
					Path.Direction.CW);
		}

	}

	/**
	 * Container that holds the camera SurfaceView with the DetectView on top, both given the same
	 * bounds. It chooses the preview size while measuring, configures and starts the camera when
	 * the surface changes, and stops it when the surface goes away.
	 */
	class Preview extends ViewGroup implements SurfaceHolder.Callback {

		SurfaceView mSurfaceView;
		SurfaceHolder mHolder;
		Size mPreviewSize;
		List<Size> mSupportedPreviewSizes;
		/**
		 * Separate from the activity's mCamera; set through setCamera, and cleared by onPause
		 * through setCamera(null).
		 */
		Camera mCamera;
		DetectView mDetectView;

		ImageView closeImageView;

		Preview(Context context) {
			super(context);
			mSurfaceView = new SurfaceView(context);
			this.addView(mSurfaceView);

			mDetectView = new DetectView(context);
			this.addView(mDetectView);

			mHolder = mSurfaceView.getHolder();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
			mHolder.addCallback(this);
		}

		/**
		 * Reads the supported preview sizes and requests a layout so that onMeasure picks a size;
		 * passing null only clears the reference and keeps the old size list.
		 */
		public void setCamera(Camera camera) {
			mCamera = camera;

			if (mCamera != null) {

				try {
					mSupportedPreviewSizes = mCamera.getParameters()
							.getSupportedPreviewSizes();
					requestLayout();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// We purposely disregard child measurements because act as a
			// container for a child view. Everything is done in onLayout().
			final int width = resolveSize(getSuggestedMinimumWidth(),
					widthMeasureSpec);
			final int height = resolveSize(getSuggestedMinimumHeight(),
					heightMeasureSpec);
			setMeasuredDimension(width, height);
			Log.e(TAG, "xxxx onMesaure " + width + " "
					+ height);
			if (mSupportedPreviewSizes != null) {

				// Target preview height: the view width when it is above 720 and at most 1080,
				// otherwise 720. For example, width 1080 gives 1080 and width 1440 gives 720.
				int desireHeight = 720;

				if (width > desireHeight && width <= 1080) {
					desireHeight = width;
				}

				// Height and width are passed swapped, so the target ratio is the view's long side
				// over its short side; a 1080x1920 view gives 1.78, and a 1920x1080 size can then
				// win with a height difference of 0.
				mPreviewSize = getOptimalPreviewSize(mSupportedPreviewSizes,
						height, width, desireHeight);
				Log.e(TAG, "xxxx mPreviewSize " + mPreviewSize.width
						+ " " + mPreviewSize.height);
			}
		}

		/**
		 * Only sizes with a ratio near 1.77 (about 16:9, within 0.02) are accepted. Among those,
		 * the height closest to desireHeight wins. The second pass drops the view-ratio tolerance
		 * of 0.2. When no size is near 16:9, the height closest to desireHeight is taken from all sizes.
		 */
		private Size getOptimalPreviewSize(List<Size> sizes, int w, int h,
				int desireHeight) {
			final double ASPECT_TOLERANCE = 0.2;
			double targetRatio = (double) w / h;
			if (sizes == null)
				return null;

			Size optimalSize = null;
			double minHeightDiff = Double.MAX_VALUE;

			for (Size size : sizes) {

				Log.e("size list:", size.width + ",h:" + size.height);

				double ratio = (double) size.width / size.height;
				if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
					continue;
				}

				if (Math.abs(size.height - desireHeight) < minHeightDiff
						&& Math.abs(ratio - 1.77f) < 0.02) {
					Log.e("optimalSize:", size.width + ",h:" + size.height);
					optimalSize = size;
					minHeightDiff = Math.abs(size.height - desireHeight);
				}
			}

			if (optimalSize == null) {

				minHeightDiff = Double.MAX_VALUE;
				for (Size size : sizes) {
					double ratio = (double) size.width / size.height;
					if (Math.abs(size.height - desireHeight) < minHeightDiff
							&& Math.abs(ratio - 1.77f) < 0.02) {
						Log.e("optimalSize null:", size.width + ",h:"
								+ size.height);
						optimalSize = size;
						minHeightDiff = Math.abs(size.height - desireHeight);
					}
				}
			}

			if (optimalSize == null) {
				minHeightDiff = Double.MAX_VALUE;
				for (Size size : sizes) {
					if (Math.abs(size.height - desireHeight) < minHeightDiff) {
						optimalSize = size;
						minHeightDiff = Math.abs(size.height - desireHeight);
					}
				}
			}

			return optimalSize;
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// Only the first child, the SurfaceView, is read; DetectView gets the same rectangle
			// so that overlay coordinates line up with the preview pixels.
			if (changed && getChildCount() > 0) {

				final View child = getChildAt(0);

				final int width = r - l;
				final int height = b - t;

				int previewWidth = width;
				int previewHeight = height;
				// With pad support off, the camera size is turned to portrait and the children
				// keep that aspect ratio; with it on, the preview ratio equals the view's, so both
				// children fill the view.
				if (!mBoolSupportPad && mPreviewSize != null) {
					previewWidth = mPreviewSize.height;
					previewHeight = mPreviewSize.width;
				}

				// Center the child SurfaceView within the parent.
				if (width * previewHeight > height * previewWidth) { // 根据宽度满屏裁剪
					final int scaledChildWidth = previewWidth * height
							/ previewHeight;
					child.layout((width - scaledChildWidth) / 2, 0,
							(width + scaledChildWidth) / 2, height);
					mDetectView.layout((width - scaledChildWidth) / 2, 0,
							(width + scaledChildWidth) / 2, height);

				} else { // 根据高度满屏裁剪
					final int scaledChildHeight = previewHeight * width
							/ previewWidth;
					child.layout(0, (height - scaledChildHeight) / 2, width,
							(height + scaledChildHeight) / 2);
					mDetectView.layout(0, (height - scaledChildHeight) / 2,
							width, (height + scaledChildHeight) / 2);
				}
			}
		}

		public void showBorder(int[] ret, boolean match) {
			mDetectView.showBorder(ret, match);
		}

		/**
		 * Attaches the surface to the camera; on any failure it shows the error dialog, whose OK
		 * button finishes the activity. onResume calls this directly when the surface outlived a
		 * pause.
		 */
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				if (mCamera != null) {
					mCamera.setPreviewDisplay(holder);
				}
			} catch (Exception exception) {
				showFailedDialogAndFinish();
				Log.e(TAG, "IOException caused by setPreviewDisplay()",
						exception);
			}
		}

		/**
		 * The preview is stopped because its surface is going away; clearing
		 * mNeedInitCameraInResume leaves the restart to the next surface callbacks rather than to
		 * onResume.
		 */
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (mCamera != null) {
				try {
					mCamera.stopPreview();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mNeedInitCameraInResume = false;
		}

		/**
		 * Depends on mPreviewSize having been set by onMeasure. The format is forced to NV21
		 * because yuv2rgba decodes frames as NV21.
		 */
		public void surfaceChanged(SurfaceHolder holder, int format, int w,
				int h) {
			Log.e(TAG, "fox20190724-xxxx surfaceChanged " + w
					+ ", " + h);
			if (mCamera != null) {
				try {
					Parameters parameters = mCamera.getParameters();

					parameters.setPreviewSize(mPreviewSize.width,
							mPreviewSize.height);
					parameters.setPreviewFormat(ImageFormat.NV21);

					requestLayout();

					mDetectView.setPreviewSize(mPreviewSize.width,
							mPreviewSize.height);

					// 照片尺寸：与预览尺寸相同，否则取最接近400万像素的
                    List<Size> pictureSizes = parameters.getSupportedPictureSizes();
                    Size bestPictureSize = null;
                    // Smallest distance found so far between a size's pixel count and 4,000,000;
                    // for example, 2048x1536 (3145728, off by 854272) beats 2592x1944 (5038848,
                    // off by 1038848).
                    int find_i_33 = Integer.MAX_VALUE;
                    for (int i = 0;i < pictureSizes.size(); i++) {
                        Size p_size = pictureSizes.get(i);

                        // A size equal to the preview size wins outright and ends the search, even
                        // if a size closer to 4,000,000 pixels was already found.
                        if(p_size.width == mPreviewSize.width && mPreviewSize.height == p_size.height) {
                            bestPictureSize = pictureSizes.get(i);
                            break;
                        }

                        Log.e(TAG, "xxxx pictureSizes " + p_size.width + ", " + p_size.height);
                        int disc = Math.abs(p_size.width * p_size.height - 4000000);
                        if(disc < find_i_33) {
                            find_i_33 = disc;
                            bestPictureSize = pictureSizes.get(i);
                        }
                    }

                    if(bestPictureSize != null)
                    {
                        parameters.setPictureSize(bestPictureSize.width,bestPictureSize.height);
                        Log.e(TAG,"xxxxxxxxxxx setPictureSize "+bestPictureSize.width+","+bestPictureSize.height);
                    }


					// None of the changes reach the camera until this call; if it throws, the
					// preview is not started and the error is only logged.
					mCamera.setParameters(parameters);

					Log.e("mDebugMode", mDebugMode + "  ");
					if (mDebugMode) {
						Log.e(TAG, "xxx  "
								+ parameters.flatten());
					}
					mCamera.startPreview();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Switches the flash to torch mode when the camera lists it. It does nothing for a null
	 * camera, when there are no flash modes, or when the torch is already on.
	 */
	public static void turnLightOn(Camera mCamera) {
		if (mCamera == null) {
			return;
		}
		Parameters parameters = mCamera.getParameters();
		if (parameters == null) {
			return;
		}
		List<String> flashModes = parameters.getSupportedFlashModes();
		// Check if camera flash exists
		if (flashModes == null) {
			return;
		}
		String flashMode = parameters.getFlashMode();
		// Check if flash mode is already torch
		if (Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
			return;
		}
		if (flashModes.contains(Parameters.FLASH_MODE_TORCH)) {
			parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
			mCamera.setParameters(parameters);
		}
	}

	/**
	 * Mirror of turnLightOn for FLASH_MODE_OFF; unlike turnLightOn, it logs when the off mode is
	 * not listed.
	 */
	public static void turnLightOff(Camera mCamera) {
		if (mCamera == null) {
			return;
		}
		Parameters parameters = mCamera.getParameters();
		if (parameters == null) {
			return;
		}
		List<String> flashModes = parameters.getSupportedFlashModes();
		String flashMode = parameters.getFlashMode();
		// Check if camera flash exists
		if (flashModes == null) {
			return;
		}
		if (Parameters.FLASH_MODE_OFF.equals(flashMode)) {
			return;
		}
		if (flashModes.contains(Parameters.FLASH_MODE_OFF)) {
			parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
			mCamera.setParameters(parameters);
		} else {
			Log.d("turnLightOff", "FLASH_MODE_OFF not supported");
		}
	}

    public void closePreviewUI() {

    }

	/**
	 * Adds the tips text once, plus the close and torch buttons when mShowClose is set, to
	 * mRootView; top is the frame's top edge. Small-card mode or an API below 11 keeps the text
	 * upright 50dp above the frame, with the close button at the top left. Otherwise the text and
	 * both buttons are turned 90 degrees, with the text along the right edge.
	 */
	@SuppressLint("NewApi")
	protected void addTipsView(int top) {
		if (mHasAddTips) {
			return;
		}
		
		tips = new TextView(this);
		tips.setTextSize(tipFontSize);
		tips.setTextColor(tipFontColor);

		if (mPreviewForBankCard) {
			tips.setText(Resource.getTipsString(true));
		} else {
			tips.setText(mTips);
		}

		RelativeLayout.LayoutParams tipsParam = null;
		RelativeLayout.LayoutParams closeParam = null;
		RelativeLayout.LayoutParams flashParam = null;
		ImageView closeImageView = new ImageView(this);
		final ImageView flashImageView = new ImageView(this);

		if (mSmallCardRectMode || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

			tipsParam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			tips.setGravity(Gravity.CENTER_HORIZONTAL);
			tipsParam.addRule(RelativeLayout.CENTER_HORIZONTAL,
					RelativeLayout.TRUE);
			// Puts the text 50dp above the frame; a top of 305 at density 3 gives a margin of 155
			// px.
			tipsParam.topMargin = (int) (top - getResources()
					.getDisplayMetrics().density * 50);
			mRootView.addView(tips, tipsParam);
			final float density = getResources().getDisplayMetrics().density;

			// - if close button id is show, try load image from assets
			if (mShowClose) {
				try {
					Options options = new Options();
					// - this might not be mandatory, so keep it safe and catch
					// any error
					options.inSampleSize = 1;

					Bitmap imageBitmap = BitmapFactory.decodeStream(
							getAssets().open("cui_close.png"), null, options);

					closeImageView.setImageBitmap(imageBitmap);

					// - close button
					closeParam = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					closeParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
							RelativeLayout.TRUE);
					closeParam.addRule(RelativeLayout.ALIGN_PARENT_TOP,
							RelativeLayout.TRUE);
					closeParam.leftMargin = (int) (20 * density);
					closeParam.topMargin = (int) (30 * density);
					closeParam.width = closeParam.height = (int) (30 * density);
					closeImageView.setFocusableInTouchMode(false);
					// This close button ends the activity with RESULT_CANCELED; the rotated
					// layout's close button calls closePreviewUI instead.
					closeImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View view) {
                            Log.e("closeImageViewonClick", "onClick");
                            setResult(RESULT_CANCELED);
                            finish();
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        }
                    });
					// 手电筒图片
					Options options2 = new Options();
					// - this might not be mandatory, so keep it safe and catch
					// any error
					options2.inSampleSize = 1;

					Bitmap imageBitmap2 = BitmapFactory.decodeStream(
							getAssets().open("cui_flash.png"), null, options2);
					final Bitmap imageBitmapFlight = BitmapFactory
							.decodeStream(getAssets().open(
									"cui_flash_close.png"), null, options2);
					// If either torch icon fails to decode, the method returns here without adding
					// either button.
					if (null == imageBitmap2 || null == imageBitmapFlight) {
						return;
					}

					flashImageView.setImageBitmap(imageBitmapFlight);

					// - flash button
					flashParam = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					flashParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
							RelativeLayout.TRUE);
					flashParam.addRule(RelativeLayout.CENTER_HORIZONTAL,
							RelativeLayout.TRUE);
					flashParam.rightMargin = (int) (20 * density);
					flashParam.bottomMargin = (int) (80 * density);
					flashParam.width = flashParam.height = (int) (60 * density);
					flashImageView.setFocusableInTouchMode(false);
					// Each tap flips isFlight; the cui_flash_close image is shown while the torch
					// is off.
					flashImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View view) {
                            if (isFlight) {
                                flashImageView.setImageBitmap(imageBitmapFlight);
                                turnLightOff(mCamera);
                                isFlight = false;
                            } else {
                                flashImageView.setImageBitmap(imageBitmap2);
                                turnLightOn(mCamera);
                                isFlight = true;
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        }
                    });
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			int width = getResources().getDisplayMetrics().widthPixels;
			final float density = getResources().getDisplayMetrics().density;

			tipsParam = new RelativeLayout.LayoutParams(width,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The text view is as wide as the screen and is turned 90 degrees about its centre, so
			// a right margin of 20dp minus half the width puts that centre 20dp from the right
			// edge; width 1080 at density 3 gives 60 - 540 = -480.
			tipsParam.rightMargin = (int) (20 * density) - width / 2;
			tips.setRotation(90);
			tips.setGravity(Gravity.CENTER);
			tipsParam.addRule(RelativeLayout.CENTER_VERTICAL,
					RelativeLayout.TRUE);
			tipsParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
					RelativeLayout.TRUE);
			mRootView.addView(tips, tipsParam);

			if (mShowClose) {
				try {
					Options options = new Options();
					// - this might not be mandatory, so keep it safe and catch
					// any error
					options.inSampleSize = 1;

					Bitmap imageBitmap = BitmapFactory.decodeStream(
							getAssets().open("cui_close.png"), null, options);
					if (null == imageBitmap) {
						return;
					}

					closeImageView.setImageBitmap(imageBitmap);

					// - close button
					closeParam = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					closeParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
							RelativeLayout.TRUE);
					closeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
							RelativeLayout.TRUE);
					closeParam.rightMargin = (int) (20 * density);
					closeParam.bottomMargin = (int) (30 * density);
					Log.e("density", "" + density);
					Log.e("width", width + "");
					closeImageView.setFocusableInTouchMode(false);
					closeImageView.setRotation(90);
					closeImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View view) {
                            Log.e("closeImageViewonClick", "onClick");
							// closePreviewUI is empty in this class, so here a tap only logs.
							closePreviewUI();
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        }
                    });
					// 手电筒图片
					Options options2 = new Options();
					// - this might not be mandatory, so keep it safe and catch
					// any error
					options2.inSampleSize = 1;

					Bitmap imageBitmap2 = BitmapFactory.decodeStream(
							getAssets().open("cui_flash.png"), null, options2);
					final Bitmap imageBitmapFlight = BitmapFactory
							.decodeStream(getAssets().open(
									"cui_flash_close.png"), null, options2);
					if (null == imageBitmap2 || null == imageBitmapFlight) {
						return;
					}

					flashImageView.setImageBitmap(imageBitmapFlight);

					// - flash button
					flashParam = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					flashParam.addRule(RelativeLayout.ALIGN_TOP,
							RelativeLayout.TRUE);
					flashParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
							RelativeLayout.TRUE);
					flashParam.rightMargin = (int) (20 * density);
					flashParam.topMargin = (int) (30 * density);
					Log.e("density", "" + density);
					Log.e("width", width + "");
					flashImageView.setFocusableInTouchMode(false);
					flashImageView.setRotation(90);
					flashImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View view) {
                            if (isFlight) {
                                flashImageView.setImageBitmap(imageBitmapFlight);
                                turnLightOff(mCamera);
                                isFlight = false;
                            } else {
                                flashImageView.setImageBitmap(imageBitmap2);
                                turnLightOn(mCamera);
                                isFlight = true;
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        }
                    });
				} catch (IOException e) {
					return;
				}
			}
		}

		// Buttons are added only when their layout params were created, which happens only after
		// every icon loaded.
		if (mShowClose) {



			if (closeParam != null) {
				mRootView.addView(closeImageView, closeParam);
			}

			if (flashParam != null) {
				mRootView.addView(flashImageView, flashParam);
			}
		}

		mHasAddTips = true;

	}

	/**
	 * Builds the UI and picks the camera without opening it; onResume opens the camera, and either
	 * the Preview's surface callbacks or onResume start the preview.
	 */
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// DetectThread and DetectView both assume a portrait view over a landscape frame turned 90
		// degrees, so the screen is locked to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Marks the window secure, which keeps its content out of screenshots and off non-secure
		// displays.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SECURE);


		Log.e("ISBaseScanActivity", "coming no set requestWindowFeature");

		Intent it = getIntent();

		String mOrientation = null;
		if (it != null) {
			mOrientation = it.getStringExtra(EXTRA_KEY_ORIENTATION);
			// The intent defaults replace the field initializers: white while matching, green
			// otherwise, font size 16, and pad support on unless EXTRA_KEY_BOOL_ALL_SCREEN is
			// false.
			mColorMatch = it.getIntExtra(EXTRA_KEY_COLOR_MATCH, 0xFFFFFFFF);
			mColorNormal = it.getIntExtra(EXTRA_KEY_COLOR_NORMAL, 0xFF00FF00);
			mTips = it.getStringExtra(EXTRA_KEY_TIPS);
			mShowClose = it.getBooleanExtra(EXTRA_KEY_SHOW_CLOSE, false);
			tipFontSize = it.getIntExtra(EXTRA_KEY_TIPS_FONT_SIZE, 16);
			tipFontColor = it.getIntExtra(EXTRA_KEY_TIPS_FONT_COLOR,
					tipFontColor);
			mBoolSupportPad = it.getBooleanExtra(
					EXTRA_KEY_BOOL_ALL_SCREEN, true);
		}

		// Only ORIENTATION_VERTICAL changes the frame; ORIENTATION_HORIZONTAL and any other value
		// keep the tall one.
		if (mOrientation != null) {
			if (mOrientation.equals(ORIENTATION_VERTICAL)) {
				mSmallCardRectMode = true;
			}
		}

		/**
		 * install mPreview
		 */
		mPreview = new Preview(this);

        final float density = getResources().getDisplayMetrics().density;


		RelativeLayout layout;

		layout = new RelativeLayout(this);
		layout.setBackgroundColor(0xaa666666);
		RelativeLayout.LayoutParams relativeParam;

		relativeParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		layout.addView(mPreview, relativeParam);


        RelativeLayout.LayoutParams tipsParam = null;

        tipsParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        tipsParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
                RelativeLayout.TRUE);
        tipsParam.addRule(RelativeLayout.CENTER_HORIZONTAL,
                RelativeLayout.TRUE);
        tipsParam.bottomMargin = (int) (50 * density);


		setContentView(layout);

		Log.e("ISBaseScanActivity", "coming setContentView");

		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(8);
		}else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 4.4
			getWindow().getDecorView().setSystemUiVisibility(
					 View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|View.SYSTEM_UI_FLAG_FULLSCREEN);
		}

		

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		mRootView = layout;

		numberOfCameras = Camera.getNumberOfCameras();

		// use the first back-facing camera
		CameraInfo cameraInfo = new CameraInfo();
		// Stops at the first back-facing camera; lookup failures are ignored, and defaultCameraId
		// stays 0 if none is found.
		for (int i = 0; i < numberOfCameras; i++) {
			Log.e("Camera index", i + "");
			try {
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
					Log.e("Camera defaultCameraId", i + "");
					defaultCameraId = i;
					break;
				}
			} catch (Exception e) {

			}
		}

		// Creates a bcs folder on external storage; the result of mkdir is ignored.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		File file = new File(path + "/bcs");
		file.mkdir();

		// Tapping the preview asks for a single autofocus pass on top of the timed ones.
		mPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                try {
                    if (mCamera != null) {
                        mCamera.autoFocus(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * Sends the exit sentinel to the detection thread and cancels any pending autofocus message.
     */
    @Override
	protected void onDestroy() {
		super.onDestroy();
		if(mDetectThread != null)
			mDetectThread.stopRun();
		mHandler.removeMessages(100);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// mCamera is cleared before the release, so the autofocus handler and the torch buttons
		// see null rather than a released camera; the one-shot callback is removed first so that
		// no frame arrives for the released camera.
		if (mCamera != null) {
			Camera mCamera2 = mCamera;
			mCamera = null;
			try {
				mCamera2.setOneShotPreviewCallback(null);
				mPreview.setCamera(null);
				mCamera2.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs once per one-shot frame. The first frame starts the detection thread and schedules
	 * autofocus 100 ms later, and every frame is queued with the preview size read from the
	 * camera, which is the size surfaceChanged set.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {

		Size size = camera.getParameters().getPreviewSize();

		if (mDetectThread == null) {
			mDetectThread = new DetectThread();
			mDetectThread.start();
			mHandler.sendEmptyMessageDelayed(100, 100);
		}
		mDetectThread.addDetect(data, size.width, size.height);
	}

	/**
	 * Turns the preview to match the display. With the screen locked to portrait the rotation is
	 * normally 0, so a back camera mounted at 90 gives (90 - 0 + 360) % 360 = 90.
	 */
	void setDisplayOrientation() {
		CameraInfo info = new CameraInfo();
		android.hardware.Camera.getCameraInfo(defaultCameraId, info);
		int rotation = this.getWindowManager().getDefaultDisplay()
				.getRotation();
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
		try {
			mCamera.setDisplayOrientation(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the camera, hands it to Preview, sets its orientation and arms the first one-shot
	 * frame. On the first resume the surface callbacks configure and start the preview; on later
	 * ones, if the surface survived, this method replays them and restarts autofocus.
	 */
	@Override
	protected void onResume() {
		super.onResume();


		try {
			// Camera.open throws RuntimeException when the camera is in use or unavailable; the
			// dialog then finishes the activity.
			mCamera = Camera.open(defaultCameraId);
		} catch (RuntimeException e) {
			e.printStackTrace();
			showFailedDialogAndFinish();
			return;
		}
		cameraCurrentlyLocked = defaultCameraId;

		mPreview.setCamera(mCamera);
		setDisplayOrientation();

		try {
			mCamera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(mNeedInitCameraInResume){
			mPreview.surfaceCreated(mPreview.mHolder);
			mPreview.surfaceChanged(mPreview.mHolder, 0, mPreview.mSurfaceView.getWidth(), mPreview.mSurfaceView.getHeight());
			mHandler.sendEmptyMessageDelayed(100, 100); //自动聚焦
		}
		mNeedInitCameraInResume = true;

	}

	/**
	 * The dialog is not cancelable, so its OK button, which finishes the activity, is the only way
	 * out.
	 */
	void showFailedDialogAndFinish() {
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setMessage(Resource.getCameraErrorString()).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new OnClickListener() {

					@Override
					@SensorsDataInstrumented
					public void onClick(DialogInterface dialog, int which) {
						finish();
						SensorsDataAutoTrackHelper.trackDialog(dialog, which);
					}
				}).create();
		dlg.show();
	}

	/**
	 * Returns false for a null list; otherwise it tests membership with equals.
	 */
	public boolean isSupported(String string, List<String> supported) {
		return supported != null ? supported.indexOf(string) >= 0 : false;
	}

	/**
	 * Passes the new intent to the push-tracking helper after the default handling.
	 */
	@Override
	@SensorsDataInstrumented
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		PushAutoTrackHelper.onNewIntent(this, intent);
	}
}
