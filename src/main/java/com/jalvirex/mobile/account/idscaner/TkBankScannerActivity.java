/*
 * Bank card scanning screen built on the base scanner activity. It inflates an overlay with a
 * frame, an animated scan line and mode buttons, and reads launch extras that set button
 * visibility, the image folder and the theme color. onCreate uses the view fields right after
 * super.onCreate, so it relies on the overlay having been built by then. Picture bytes, including
 * album picks, go to onPictureTaken, which runs recognition on an AsyncTask. A result with a card
 * number finishes the activity with the data; otherwise the preview restarts and the loading
 * overlay hides after 500 ms.
 */
package com.jalvirex.mobile.account.idscaner;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.thinkive.framework.JalvirexInitializer;
import com.pelrofen.ccrengine.CCREngine;
import com.pelrofen.idcardscancaller.ScannerPictureUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.tools.TextUtil;
import com.jalvirex.mobile.account.R;

public class TkBankScannerActivity extends TkBankScannerBaseActivity implements View.OnClickListener{
	
	private static final String TAG = "TkBankScannerActivity";

	/*主题颜色*/
    public static final String MAIN_COLOR = "mainColor";

    /** 图片存储文件夹(Optional)*/
    public static final String EXTRA_KEY_IMAGE_FOLDER = "EXTRA_KEY_IMAGE_FOLDER";

    /** 结果带回键值（CCREngine.ResultData）*/
    public static final String EXTRA_KEY_RESULT = "EXTRA_KEY_RESULT";
    
    /**
     * This holds the same string as EXTRA_KEY_RESULT, so either constant reads the result extra.
     */
    public static final String EXTRA_KEY_RESULT_DATA = "EXTRA_KEY_RESULT";
    
    private ImageButton btnAlbum, btnTake, btnScan;// 相册，照相，自动扫描按钮
	private ImageView scannerFrame; // 自定义view背景
	private ImageView scanLine;
	private TextView tvTakeMode, tvScanMode, tips1,tvAlbum; // textview
	private Button btnTakePhoto;
	private View loadingLayout;
	private Drawable actionBtnBg;
	
	/**
	 * Only the value "1" shows the matching buttons; any other value, including a missing extra,
	 * hides them.
	 */
	private String isAlbum, isTake; // 是否显示相册，拍摄
    private String mainColor = "#2F85FF"; // 默认主题颜色为蓝色
    /**
     * When false, onPictureTaken skips recognition and returns the raw bytes through ImageState
     * instead of in the intent.
     */
    private boolean needLocalOcr = true;
    private String tips;
    
    private String mImageFolder;
    
    {
    	// The instance initializer runs before any constructor body, so tips is already set when
    	// onCreate renders it as HTML. The orange span highlights the card-number side.
    	tips = "<font style=\"font-size: 18px;color: #ffffff;\">请将银行卡 </font>"+
                "<font style=\"font-size: 18px;color:#F99B47;\">卡号面</font>"+
                "<font style=\"font-size: 18px;color:#ffffff;\"> 边缘对齐方框，扫描卡片</font>";
    }
		
	@Override
	protected View getCustomView() {
		View customView = View.inflate(this, R.layout.fxc_kh_bank_scan_customview,
                null);

		this.scannerFrame = ((ImageView) customView.findViewById(R.id.fxc_kh_photograph_main_bg));
		this.scanLine = ((ImageView) customView.findViewById(R.id.scanline));
		this.btnAlbum = ((ImageButton) customView.findViewById(R.id.btn_album_id));
		tvAlbum = (TextView) customView.findViewById(R.id.tv_album);
		this.btnTake = ((ImageButton) customView.findViewById(R.id.btn_take_id));
		this.btnScan = ((ImageButton) customView.findViewById(R.id.btn_scan_id));
		this.btnTakePhoto = ((Button) customView.findViewById(R.id.btn_takephoto));
		this.tvTakeMode = ((TextView) customView.findViewById(R.id.tv_take_mode));
		this.tvScanMode = ((TextView) customView.findViewById(R.id.tv_scan_mode));
		this.tips1 = ((TextView) customView.findViewById(R.id.tips1));
		this.loadingLayout = customView.findViewById(R.id.scanner_loading_layout);

		// The back button just finishes the activity without setting a result.
		customView.findViewById(R.id.btn_back_id).setOnClickListener(
                new View.OnClickListener() {

					@Override
					@SensorsDataInstrumented
					public void onClick(View v) {
						finish();
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				});

		this.btnAlbum.setOnClickListener(this);
		this.btnTake.setOnClickListener(this);
		this.btnScan.setOnClickListener(this);
		this.btnTakePhoto.setOnClickListener(this);

		// The scan-line animation is only queued here; it starts after the first layout pass, once
		// the frame's window position is known.
		startScanAnimation();

		return customView;
	}
	
	@Override
    protected String getImageFolder() {
        // Null when the launch intent has no image folder extra.
        return this.mImageFolder;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 2 is the album pick. The image is loaded with 800 by 800 bounds before being
		// turned back into bytes for recognition.
		if ((requestCode == 2) && (resultCode == RESULT_OK)) {
			
			final Bitmap bmap = BitmapUtils.loadBitmapWithUri(this, data.getData(), 800, 800);
			
			// A bitmap that cannot be loaded is ignored, leaving the scanner as it was.
			if(null != bmap){
				// The re-encoded bytes take the same path as a camera picture.
				onPictureTaken(ScannerPictureUtils.Bitmap2Bytes(bmap));
			}
		}
	}

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_album_id) {//利用系统Intent选择相册中的照片
			// 选择本地照片
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			// ACTION_PICK is tried first. If no app handles it, ACTION_GET_CONTENT is used with
			// the same request code 2, so onActivityResult treats both the same way.
			try {
				startActivityForResult(intent, 2);
			} catch (ActivityNotFoundException e) {
				intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, 2);
			}
		} else if (id == R.id.btn_take_id) {
			// Switching to manual mode only acts when the screen is automatic, so repeated taps do
			// nothing. The take label gets the theme color, the shutter button appears, and the
			// scan line is hidden and stopped.
			if (isAutoMode) {
				tvTakeMode.setTextColor(Color.parseColor(mainColor));
				tvScanMode.setTextColor(Color.WHITE);
				btnTake.setBackgroundDrawable(actionBtnBg);
				btnScan.setBackgroundResource(R.drawable.fxc_kh_base_photograph_btn_bg);
				btnTakePhoto.setVisibility(View.VISIBLE);
				scanLine.setVisibility(View.GONE);

				// cancel stops the running animation, and clearAnimation detaches it. Because
				// getAnimation is then null, the next startScanAnimation builds a fresh animation
				// from the frame's current position.
				if (scanLine.getAnimation() != null) {
					scanLine.getAnimation().cancel();
				}
				scanLine.clearAnimation();
				setAutoMode(false);
			}
		} else if (id == R.id.btn_scan_id) {
			// Returning to auto mode reverses the highlight and restarts the scan line, which
			// begins moving after the next layout pass.
			if (!isAutoMode) {
				tvTakeMode.setTextColor(Color.WHITE);
				tvScanMode.setTextColor(Color.parseColor(mainColor));
				btnTake.setBackgroundResource(R.drawable.fxc_kh_base_photograph_btn_bg);
				btnScan.setBackgroundDrawable(actionBtnBg);
				btnTakePhoto.setVisibility(View.GONE);
				startScanAnimation();
				scanLine.setVisibility(View.VISIBLE);
				setAutoMode(true);
			}
		} else if (id == R.id.btn_takephoto) {
			takeMyPicture();
		}
        // Every click is tracked, including taps that change nothing.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		
		this.mImageFolder = intent.getStringExtra(EXTRA_KEY_IMAGE_FOLDER);
		isAlbum = intent.getStringExtra("isAlbum");
		isTake = intent.getStringExtra("isTake");
		
		this.btnAlbum.setVisibility("1".equals(isAlbum) ? View.VISIBLE : View.GONE); // 0不显示,1显示
		this.tvAlbum.setVisibility("1".equals(isAlbum) ? View.VISIBLE : View.GONE); 
		this.btnTake.setVisibility("1".equals(isTake) ? View.VISIBLE : View.GONE);
		this.tvTakeMode.setVisibility("1".equals(isTake) ? View.VISIBLE : View.GONE);
		// The scan button and its label follow isTake too, so both mode toggles appear or vanish
		// together.
		this.btnScan.setVisibility("1".equals(isTake) ? View.VISIBLE : View.GONE);
		this.tvScanMode.setVisibility("1".equals(isTake) ? View.VISIBLE : View.GONE);
		this.tips1.setText(TextUtil.fromHtml(tips));
		
		// A missing or empty extra keeps the default blue.
		String str = intent.getStringExtra(MAIN_COLOR);
        if (!TextUtils.isEmpty(str)){ 
        	mainColor = str;
        }
        
		// The color must be a form Color.parseColor accepts, such as "#2F85FF"; any other form
		// makes it throw here.
		initMainColor(mainColor);
	}

	@Override
	protected void onInitError(Integer errCode) {
		// Code 204 gets a network error message, and every other code shows "Error <code>".
		// Neither dialog can be cancelled, so only OK closes it, and that finishes the activity.
		if (errCode.intValue() == 204) {
			new AlertDialog.Builder(this)
	        .setMessage("网络异常！")
	        .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	            @Override
	            @SensorsDataInstrumented
	            public void onClick(DialogInterface dialog, int which) {
	            finish();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
	          }
	        }).setCancelable(false).create().show();
		} else {
			new AlertDialog.Builder(this)
	        .setMessage("Error "+errCode)
	        .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	            @Override
	            @SensorsDataInstrumented
	            public void onClick(DialogInterface dialog, int which) {
	            finish();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
	          }
	        }).setCancelable(false).create().show();
		}
	}

	@Override
	protected void onPictureTaken(final byte[] picData) {
		if (!needLocalOcr) {
			// The result intent is empty, so whoever started the activity has to read the bytes
			// from the shared ImageState.
			ImageState.getImageState().setImageBytes(picData);
			TkBankScannerActivity.this.setResult(RESULT_OK, new Intent());
			TkBankScannerActivity.this.finish();
			return;
		}

		new AsyncTask<Void, Void, CCREngine.ResultData>() {

			@Override
			protected void onPreExecute() {
				TkBankScannerActivity.this.loadingLayout.setVisibility(View.VISIBLE);
				// Flags recognition as in progress for the base class until onPostExecute clears
				// it on the UI thread.
				TkBankScannerActivity.this.isRecognizing = true;
			}

			@Override
			protected CCREngine.ResultData doInBackground(Void... params) {

				try {
					// A failed decode, an exception or a null from recPhoto all return null, which
					// onPostExecute treats as a failed recognition.
					Bitmap loadBitmap = PictureUtils.loadBitmapWithByte(picData);

					if (loadBitmap == null) {
						return null;
					}
					CCREngine.ResultData rd = recPhoto(loadBitmap);

					return rd;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(CCREngine.ResultData resultData) {

				TkBankScannerActivity.this.isRecognizing = false;
				if (resultData != null) {
					// showResult returns 1 only when a card number is present. In that case
					// onRecognizeResult has already finished the activity, so the loading overlay
					// is left as it is.
					byte showResult = showResult(resultData);
					if (1 != showResult) {
						restartPreview();
						Toast.makeText(TkBankScannerActivity.this,
								"识别失败，请重试", Toast.LENGTH_SHORT).show();

						// Hiding the overlay half a second after the preview restarts keeps it up
						// during the restart; the runnable goes to the shared handler from the
						// initializer.
						JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {
							@Override
							public void run() {
								TkBankScannerActivity.this.loadingLayout.setVisibility(View.GONE);
							}
						}, 500);
					}
				} else {
					// A null result gets the same toast, preview restart and delayed overlay hide
					// as a result without a card number.
					Toast.makeText(TkBankScannerActivity.this, "识别失败，请重试", Toast.LENGTH_SHORT).show();
					restartPreview();

					JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							TkBankScannerActivity.this.loadingLayout.setVisibility(View.GONE);
						}
					}, 500);
				}
			}
		}.execute(new Void[] {});
	}

	@Override
    protected boolean onRecognizeResult(CCREngine.ResultData resultData) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_KEY_RESULT_DATA, resultData);
		intent.putExtra("result_type", 0); // 0:银行卡
		// The result goes back under EXTRA_KEY_RESULT_DATA, with result_type 0 marking a bank
		// card. The method returns true in every case.
		TkBankScannerActivity.this.setResult(RESULT_OK, intent);
		TkBankScannerActivity.this.finish();
		return true;
	}

	/**
	 * Tints the frame, the scan line and the pressed button background with one color. actionBtnBg
	 * is kept so that later mode switches reuse the same tinted drawable.
	 */
	private void initMainColor(String color) {
		// 背景主题颜色
		Drawable sd1 = PictureUtils.setDrawableColor(scannerFrame.getDrawable(), color);
		scannerFrame.setImageDrawable(sd1);
		
		Drawable sd2 = PictureUtils.setDrawableColor(scanLine.getDrawable(), color);
		scanLine.setImageDrawable(sd2);
		
		// 背景主题颜色
		actionBtnBg = PictureUtils.setDrawableColor(getResources().getDrawable(R.drawable.fxc_kh_base_photograph_btn_bg_press), color);
		// The scan button starts highlighted because the screen opens in scan mode.
		btnScan.setBackgroundDrawable(actionBtnBg);
		tvScanMode.setTextColor(Color.parseColor(color));
	}

	private byte showResult(final CCREngine.ResultData r) {
		Log.e("TkBankScannerActivity", "showResult = " + r);
		// Returns -1 for a null result or a missing card number; otherwise it hands the result on
		// and returns 1.
		if (r == null || r.getCardNumber() == null) {
			return -1;
		}

		onRecognizeResult(r);
		return 1;

	}

	private void startScanAnimation() {

		// Positions are only valid after layout, so the work waits for a global layout pass. The
		// listener removes itself first, so each call runs once.
		scanLine.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				scanLine.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				
				Animation animation = null;
				// An existing animation is cancelled and reset so it restarts from the top, and it
				// keeps the coordinates it was built with.
				if (TkBankScannerActivity.this.scanLine.getAnimation() != null) {
					animation = TkBankScannerActivity.this.scanLine.getAnimation();
					animation.cancel();
					animation.reset();
				} else {
					animation = TkBankScannerActivity.this.createScanAnim();
					TkBankScannerActivity.this.scanLine.setAnimation(animation);
				}

				animation.startNow();
			}
		});
	}

	private Animation createScanAnim() {

		// TranslateAnimation deltas are offsets from the scan line's own position. For example, a
		// frame at window y 200 with bottom 600 moves the line from 200 to 200 + 600 - 10 = 790.
		int[] location = new int[2];
		scannerFrame.getLocationInWindow(location);
		float fromYDelta = location[1];
		float toYDelta = location[1] + scannerFrame.getBottom() - 10;
		
		Animation animation = new TranslateAnimation(0.0f, 0.0f, fromYDelta, toYDelta);

		animation.setDuration(3000);
		// -1 repeats forever, and each 3000 ms pass restarts from the top.
		animation.setRepeatCount(-1);

		return animation;
	}
}
