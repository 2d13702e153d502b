/*
 * Runs a front-camera capture screen that returns one face photo to its caller as a base64 JPEG
 * data URI. A shot arrives through onMyJpegCallback, is downscaled, turned upright if it came out
 * landscape, and then either shown with retake and submit buttons or handed straight to submitImg,
 * depending on an intent extra. submitImg compresses and encodes on a worker thread, then posts
 * the JSON result and finish back to the UI thread. The camera is closed in onStop and finish and
 * reopened in onRestart, and the camera surface is resized once, after the first successful
 * preview start, to fill the screen height.
 */
package com.jalvirex.account.v4.mobile.account.activitys;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jalvirex.framework.config.ConfigManager;
import com.android.jalvirex.framework.util.ScreenUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.open.base.tools.CameraUtil;
import com.jalvirex.fxc.open.base.tools.OpenJpegCallback;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.widget.OpenPhotoView2;
import com.jalvirex.mobile.account.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1.进入拍照页面，使用前置摄像头拍摄照片
 * 2.不需要预览时，直接返回拍照的照片
 * 3.需要预览时，预览界面上可以选择“提交”还是“重拍”
 * 4.当选择提交时进行图片压缩，然后返回压缩的照片。
 * 5.当选择重拍时回到拍照界面，然后开启拍照。
 */
public class FacePhotoActivity extends OpenAcBaseActivity implements OpenJpegCallback {
    private OpenPhotoView2 photoView;
    private Button takePhoto;
    private TextView reload; //重摄
    private TextView submitPhoto;//上传
    private TextView tvActionTips;//动作提示
    private TextView tvPreviewTips;//轮廓内提示
    private LinearLayout takeLay;//拍照布局
    private LinearLayout submitLay;//提交预览布局

    private ImageView preview;//预览图片
    private ImageView ivPreviewShade;
    /**
     * The captured and possibly rotated bitmap. It is cleared back to null whenever the view state
     * is refreshed, and submitImg does nothing while it is null.
     */
    private Bitmap mPhoto;

    private String takeTip;
    private String previewDetailTip;
    private String moduleName;
    private String takeType;
    /**
     * False only when the extra is exactly "0", so a missing extra still shows the preview step.
     */
    private boolean isNeedPreview;//是否需要预览
    private static final String TAG = "FacePhotoActivity";

    /**
     * A color string passed to Color.parseColor. The default is set in initData when the extra is
     * empty.
     */
    private String mainColor;
    /**
     * One-shot guard set by adjustPreviewSize, so later preview restarts such as a retake do not
     * resize the surface again.
     */
    boolean adjustPreviewSize = false;
    boolean reMeasuredImageSize = false;
	private View frame_local_area;

    @Override
    protected int getLayoutId() {
        // "1" and "2" both pick the no-preview-style layout. Any other value, including a missing
        // extra, picks the standard one, and the equals call on the literal keeps null from
        // throwing.
        takeType = getIntent().getStringExtra("takeType");
        if ("2".equals(takeType)) {
        	return R.layout.fxc_kh_activity_face_photo_np;
        }else if("1".equals(takeType)){
        	return R.layout.fxc_kh_activity_face_photo_np;
        }else {
    		return R.layout.fxc_kh_activity_face_photo;
		}
    }

    protected void initData() {
        super.initData();
        moduleName = getIntent().getStringExtra("moduleName");
        takeTip = getIntent().getStringExtra("takeTip");
        isNeedPreview = !"0".equals(getIntent().getStringExtra("isNeedPreview"));
        previewDetailTip = getIntent().getStringExtra("previewDetailTip");
        mainColor = getIntent().getStringExtra("mainColor");
        if (TextUtils.isEmpty(mainColor)) {
            mainColor = "#2772FE";
        }
    }

    @Override
    protected void findViews() {
        photoView = (OpenPhotoView2) findViewById(R.id.fxc_kh_face_photo_sv);
        takePhoto = (Button) findViewById(R.id.fxc_kh_face_photo_take);
        reload = (TextView) findViewById(R.id.fxc_kh_face_photo_reload);
        submitPhoto = (TextView) findViewById(R.id.fxc_kh_face_photo_submit);
        tvActionTips = (TextView) findViewById(R.id.tv_action_tips);
        tvPreviewTips = (TextView) findViewById(R.id.tv_preview_tip);
        takeLay = (LinearLayout) findViewById(R.id.bottom_take_lay);
        submitLay = (LinearLayout) findViewById(R.id.face_photo_submit_lay);
        preview = (ImageView) findViewById(R.id.face_photo_preview);
        ivPreviewShade = (ImageView) findViewById(R.id.iv_photo_preview_shade);
        frame_local_area = findViewById(R.id.frame_local_area);
    }

    protected void initViews() {
        // The JPEG callback is registered here, before any capture can happen, so every shot
        // reaches onMyJpegCallback.
        photoView.setCamera_Orientation(OpenPhotoView2.FRONT_CAMERA);
        photoView.setMyJpegCallback(this);
        photoView.setPreviewListener(new OpenPhotoView2.PreviewListener() {
        	@Override
        	public void onStartPreviewSuccess() {
        		// runOnUiThread makes the layout change run on the UI thread, whatever thread
        		// calls the listener.
        		runOnUiThread(new Runnable() {
        			@Override
        			public void run() {
        				adjustPreviewSize();
					}
				});
        	}
			
			@Override
			public void onSurfaceDestroyed() {
				
			}
			
			@Override
			public void onSurfaceChanged() {
				
			}
		});
        // An empty extra keeps whatever text the layout already defines.
        if (!TextUtils.isEmpty(takeTip)) {
            tvActionTips.setText(takeTip);
        }
        if (!TextUtils.isEmpty(previewDetailTip)) {
            tvPreviewTips.setText(previewDetailTip);
        }
    }

    @Override
    protected void setListeners() {
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onTakePhoto();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onReload();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        submitPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                submitImg();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public void onMyJpegCallback(byte[] data, Camera camera) {
        // A null frame shows a retry tip and goes through onReload, which restarts the preview and
        // re-enables the shutter.
        if (data == null) {
            Common.tips(this, "拍取大头照失败，请重试!");
            onReload();
        } else {
            // PictureUtils.getSmallBitmap is given 480 and 640 as targets. If the width is larger
            // than the height, the bitmap is rotated -90 degrees; for example, 640x480 becomes
            // 480x640. The rotated copy replaces the source, which is recycled.
            mPhoto = PictureUtils.getSmallBitmap(data, 480, 640);
            if (mPhoto.getWidth() > mPhoto.getHeight()) {
                Matrix matrix = new Matrix();
                matrix.postRotate(-90);
                Bitmap bitmap = Bitmap.createBitmap(mPhoto, 0, 0, mPhoto.getWidth(), mPhoto.getHeight(), matrix, true);
                mPhoto.recycle();
                mPhoto = bitmap;
            }
            // With preview, the photo is shown and sized for review. Without it, the photo is
            // submitted at once.
            if (isNeedPreview) {
                submitLay.setVisibility(View.VISIBLE);
                preview.setImageBitmap(mPhoto);
                reMeasuredImageSize(mPhoto.getWidth(), mPhoto.getHeight());
            } else {
                submitImg();
            }
        }
    }

	@Override
    protected void onRestart() {
        // The camera was closed in onStop, so it is reopened here. Any earlier shot is then
        // discarded and the shutter is enabled again.
        photoView.open(OpenPhotoView2.FRONT_CAMERA);
        onRefreshViewState();
        super.onRestart();
    }

    @Override
    protected void onStop() {
        photoView.close();
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because it styles reload, tvActionTips and submitPhoto, so
        // those views must already be bound.
        initMainColor();
    }

    private void initMainColor() {
        // The same color tints the retake text and the backgrounds of the action tip, retake
        // button and submit button.
        if (!TextUtils.isEmpty(mainColor)) {
            reload.setTextColor(Color.parseColor(mainColor));
            Drawable actionBg = getResources().getDrawable(R.drawable.fxc_kh_takeface_topbar_bg2);
            actionBg = PictureUtils.setDrawableColor(actionBg, mainColor);
            tvActionTips.setBackground(actionBg);
            Drawable reloadBg = getResources().getDrawable(R.drawable.fxc_kh_face_photo_retake_btn);
            reloadBg = PictureUtils.setDrawableColor(reloadBg, mainColor);
            reload.setBackground(reloadBg);
            Drawable submitBg = getResources().getDrawable(R.drawable.fxc_kh_face_photo_submit_btn);
            submitBg = PictureUtils.setDrawableColor(submitBg, mainColor);
            submitPhoto.setBackground(submitBg);
        }
    }

    /**
     * 刷新界面
     */
    private void onRefreshViewState() {
        // Puts the screen back into shooting mode: the shutter is enabled, the review panel is
        // hidden and the held photo is dropped.
        takePhoto.setEnabled(true);
        submitLay.setVisibility(View.GONE);
        preview.setImageBitmap(null);
        mPhoto = null;
    }

    /**
     * 重拍操作
     */
    private void onReload() {
        photoView.startPreView();
        onRefreshViewState();
    }

    /**
     * 拍照操作
     */
    private void onTakePhoto() {
        // The shutter stays disabled until a failed shot or a retake re-enables it, which blocks a
        // second takePicture while one is pending.
        takePhoto.setEnabled(false);
        photoView.takePicture();
    }

    /**
     * 重新计算预览图片大小
     */
    private void reMeasuredImageSize(final float picWidth, final float picHeight) {
        if (reMeasuredImageSize) {
            return;
        }
        ViewTreeObserver vto = preview.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the sizing runs once, on the first layout pass
                // after the preview became visible.
                preview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The height is fixed to the view and the width follows the photo's aspect ratio.
                // Example: a 480x640 photo with a height of 800 px gives a width of 600. With a
                // 1080 px screen and 40dp equal to 120 px, the limit is 840, so no clamp happens.
                // A width over the limit is clamped, the height is recomputed, and the parent
                // layout is resized to match.
                float dstHeight = preview.getHeight();
                float dstWidth = picWidth / picHeight * dstHeight;
                float padding = ScreenUtil.dpToPx(FacePhotoActivity.this, 40);
                float screenWidth = ScreenUtil.getScreenWidth(FacePhotoActivity.this) - padding * 2;
                if (dstWidth > screenWidth) {
                    dstWidth = screenWidth;
                    dstHeight = dstWidth * picHeight / picWidth;
                    // 宽度超出屏幕，需要相应调整预览的父控件大小
                    RelativeLayout previewParent = (RelativeLayout) preview.getParent();
                    RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) previewParent.getLayoutParams();
                    layoutParams1.width = (int) (dstWidth + 0.5f);
                    layoutParams1.height = (int) (dstHeight + 0.5f);
                    previewParent.setLayoutParams(layoutParams1);
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) preview.getLayoutParams();
                layoutParams.width = (int) (dstWidth + 0.5f);
                layoutParams.height = (int) (dstHeight + 0.5f);
                preview.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) ivPreviewShade.getLayoutParams();
                // The shade is 5dp larger on every side. At 5dp = 15 px, count is 30, so the shade
                // is 30 px wider and taller than the photo.
                int count = (int) ScreenUtil.dpToPx(FacePhotoActivity.this, 5) * 2;
                layoutParams2.width = layoutParams.width + count;
                layoutParams2.height = layoutParams.height + count;
                ivPreviewShade.setLayoutParams(layoutParams2);
            }
        });
    }

    /**
     * 提交图片
     */
    private void submitImg() {
        if (mPhoto != null) {
            new Thread() {
                @Override
                public void run() {
                    // Integer.parseInt throws if IMG_SIZE is absent or not a number. The value is
                    // the size target passed to BitmapUtils.compressImage.
                    int imgSize = Integer.parseInt(ConfigManager.getInstance().getSystemConfigValue("IMG_SIZE"));
                    Bitmap mPhotoBitmap = BitmapUtils.compressImage(mPhoto, imgSize);
                    // The prefix makes the string a data URI rather than bare base64.
                    final String base64Str = "data:image/jpg;base64," + BitmapUtils.bitmapToBase64(mPhotoBitmap);
                    // The result and finish are posted back to the UI thread because this code
                    // runs on the worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // "0" marks success. The back path instead sets a null result.
                                jsonObject.put("error_no", "0");
                                jsonObject.put("base64", base64Str);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            setCallbackResult(jsonObject);
                            dismissProgress();
                            finish();
                        }
                    });
                }
            }.start();
        }
    }

 // 按预览分辨率的宽高比和屏幕高度调整预览宽度（全屏），超出屏幕宽度时居中
    public void adjustPreviewSize() {
		if(adjustPreviewSize)return;
		Log.e(TAG, "adjustPreviewSize()");
		adjustPreviewSize=true;
		CameraUtil.Size preiewsize = photoView.getPreviewSize();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mHeight = dm.heightPixels;  
		// The surface is sized to the screen height and scaled by the preview's aspect ratio.
		// Example: a 1280x720 preview on a 1080x2340 screen gives a = 2340*720/1280 = 1316.25.
		// That is wider than the screen, so a left margin of -(1316.25-1080)/2, truncated to -118
		// px, centers the overflow.
		float a = mHeight * preiewsize.getHeight()*1f/ preiewsize.getWidth();
		int mWidth = dm.widthPixels; 
		ViewGroup previewParent = (ViewGroup)photoView.getParent();
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) previewParent.getLayoutParams();
			layoutParams.width = (int) (a);
			layoutParams.height = (int) (mHeight);
			if(a > mWidth){
				float right = -((a - mWidth)/2);
				layoutParams.setMargins ((int)right,0,0,0);
			}
			previewParent.setLayoutParams(layoutParams);

			// The overlay area is pinned to the exact screen size, so it stays aligned with the
			// screen even when the camera parent is wider than the screen.
			RelativeLayout frame_local_area = (RelativeLayout)findViewById(R.id.frame_local_area);
			ViewGroup.LayoutParams layoutParams1 = frame_local_area.getLayoutParams();
			layoutParams1.width = dm.widthPixels;
			layoutParams1.height = dm.heightPixels;
			frame_local_area.setLayoutParams(layoutParams1);
	}
    public void back(View v) {
        // Leaving by back returns a null result to the caller instead of a photo.
        setCallbackResult(null);
        finish();
    }

    @Override
    public void finish() {
        // The camera is closed as soon as finish is called, before the activity stops.
        photoView.close();
        super.finish();
    }
}
