/*
 * Runs a landscape camera screen that captures one photo, lets the user review or retake it, and
 * returns it as a base64 JSON result. Intent extras read in initData choose the tip text, an
 * accent color and the front or back camera, and initViews applies them to the OpenPhotoView2
 * preview. A shutter tap ends in onMyJpegCallback, which stores a landscape-oriented bitmap in
 * mPhoto and swaps the capture controls for the submit layout. Reload restarts the preview and
 * clears mPhoto. Submit encodes mPhoto off the UI thread, then sets the result and finishes, while
 * the camera is closed in onStop and finish and reopened in onRestart.
 */
package com.jalvirex.account.v4.mobile.account.activitys;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jalvirex.framework.config.ConfigManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.open.base.tools.CameraUtil;
import com.jalvirex.fxc.open.base.tools.OpenJpegCallback;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.tools.TextUtil;
import com.jalvirex.fxc.open.base.widget.OpenPhotoView;
import com.jalvirex.fxc.open.base.widget.OpenPhotoView2;
import com.jalvirex.mobile.account.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FacePhotoActivityLandscape extends OpenAcBaseActivity implements OpenJpegCallback
{
	private OpenPhotoView2 photoView;
	private Button takePhoto;
	private View back;
	private TextView reload;
	private TextView submitPhoto;
	private RelativeLayout submitLay;
	private ImageView preview;
	private RelativeLayout mRlPhotographRoot;
	private TextView tvActionTips;
	private ImageView border1;
	private ImageView border2;
	private ImageView border3;
	private ImageView border4;
	
	/**
	 * Current captured photo. It is null in capture mode, and submitImg does nothing while it is
	 * null. onMyJpegCallback fills it and onRefreshViewState clears it.
	 */
	private Bitmap mPhoto;
	private String mainColor;
	private String DEFAULT_TIPS = "<font style=\"font-size: 18px;color:#ffffff\">请 </font><font style=\"font-size: 18px;color:#0354C2\">经办人</font> 与 <font style=\"font-size: 18px;color:#0354C2\">客户经理 (手持工作证) </font><font style=\"font-size: 18px;color:#ffffff\">保持全脸在相框内</font>";
	/**
	 * Tip shown above the frame. initData replaces it with the takeTipHtml extra, or failing that
	 * the takeTip extra, and renders it through TextUtil.fromHtml.
	 */
	private String takeTipStr = "<font style=\"font-size: 18px;color:#ffffff\">请 </font><font style=\"font-size: 18px;color:#0354C2\">经办人</font> 与 <font style=\"font-size: 18px;color:#0354C2\">客户经理 (手持工作证) </font><font style=\"font-size: 18px;color:#ffffff\">保持全脸在相框内</font>";
	/**
	 * Camera choice from the intent: 1 selects the back camera, and any other value, including the
	 * default 0, selects the front one.
	 */
	private int cameraType;
	
	/**
	 * Tints the submit background and the four frame corner images with mainColor. With no color
	 * extra the layout's own drawables stay. It reads the views, so findViews must already have
	 * run.
	 */
	private void initMainColor()
	{
		if ( !TextUtils.isEmpty( mainColor ) )
		{
			Drawable mainColorFormBgDrawable = PictureUtils
					.setDrawableColor( submitPhoto.getBackground(),
							mainColor );
			
			submitPhoto.setBackgroundDrawable( mainColorFormBgDrawable );
			
			border1.setImageDrawable( PictureUtils
					.setDrawableColor( border1.getDrawable(), mainColor ) );
			
			border2.setImageDrawable( PictureUtils
					.setDrawableColor( border2.getDrawable(), mainColor ) );
			
			border3.setImageDrawable( PictureUtils
					.setDrawableColor( border3.getDrawable(), mainColor ) );
			
			border4.setImageDrawable( PictureUtils
					.setDrawableColor( border4.getDrawable(), mainColor ) );
		}
	}
	
	/**
	 * Returns to capture mode. It re-enables the shutter that onTakePhoto disabled and drops
	 * mPhoto, so an earlier shot can no longer be submitted.
	 */
	private void onRefreshViewState()
	{
		takePhoto.setEnabled( true );
		preview.setImageBitmap( null );
		mPhoto = null;
		updateOpenState( true );
	}
	
	private void onReload()
	{
		photoView.startPreView();
		onRefreshViewState();
	}
	
	private void onTakePhoto()
	{
		// Blocks repeated taps from queuing more captures. The shutter stays disabled through
		// review and only onRefreshViewState enables it again.
		takePhoto.setEnabled( false );
		
		photoView.takePicture();
	}
	
	private void submitImg()
	{
		if ( mPhoto != null )
		{
			setLockTips( "数据提交中..." );
			showProgress();
			
			// Compression and encoding run on a worker thread so the progress view can show. The
			// result and finish are posted back through runOnUiThread because view and lifecycle
			// calls belong on the UI thread.
			new Thread()
			{
				public void run()
				{
					// IMG_SIZE from system config is the size limit passed to the compressor. If
					// it is missing or not an integer, parseInt throws on this thread before any
					// result is set.
					int imgSize = Integer.parseInt( ConfigManager
							.getInstance().getSystemConfigValue( "IMG_SIZE" ) );
					
					// The prefix turns the encoded bytes into a complete data URI string.
					String base64Str = "data:image/jpg;base64,"
							+ BitmapUtils.compressBitmapSizeWithBase64( mPhoto,
									imgSize );
					
					final JSONObject jsonObj = new JSONObject();
					try
					{
						// This path always reports error_no "0" alongside the image.
						jsonObj.put( "error_no", "0" );
						jsonObj.put( "base64", base64Str );
					}
					catch ( JSONException e )
					{
						e.printStackTrace();
					}
					
					FacePhotoActivityLandscape.this.runOnUiThread( new Runnable()
					{
						@Override
						public void run()
						{
							setCallbackResult( jsonObj );
							
							dismissProgress();
							finish();
						}
					} );
					
				}
			}.start();
		}
	}
	
	/**
	 * true shows the camera frame and shutter and hides the submit layout. false does the reverse,
	 * for reviewing the shot.
	 */
	private void updateOpenState( boolean openState )
	{
		if ( openState )
		{
			submitLay.setVisibility( View.GONE );
			mRlPhotographRoot.setVisibility( View.VISIBLE );
			takePhoto.setVisibility( View.VISIBLE );
		}
		else
		{
			submitLay.setVisibility( View.VISIBLE );
			mRlPhotographRoot.setVisibility( View.GONE );
			takePhoto.setVisibility( View.GONE );
		}
	}
	
	/**
	 * Set on the first call, so the layout is sized once per activity instance. Later preview
	 * starts after a reload or restart keep that size.
	 */
	boolean adjustPreviewSize = false;
	public void adjustPreviewSize()
	{
		if (adjustPreviewSize) {
			return;
		}
		adjustPreviewSize = true;
		CameraUtil.Size size = photoView.getPreviewSize();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// scale preview to screen width, keeping the camera's aspect ratio
		float realHeight = size.getHeight() * (float) dm.widthPixels / size.getWidth();
		ViewGroup container = (ViewGroup) photoView.getParent();
		// The cast requires the preview's parent to sit in a FrameLayout, and any other parent
		// type throws ClassCastException.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
		layoutParams.width = dm.widthPixels;
		layoutParams.height = (int) realHeight;
		// Example: a 1280x960 preview on a 1920x1080 screen gives realHeight 960*1920/1280 = 1440.
		// That exceeds the screen, so the top margin is -(1440-1080)/2 = -180 and the overflow is
		// split evenly above and below. A 1280x720 preview gives exactly 1080 and no margin.
		if (realHeight > dm.heightPixels) {
			layoutParams.setMargins(0, (int) (-(realHeight-dm.heightPixels)/2), 0, 0);
		}
		container.setLayoutParams(layoutParams);
		// The overlay area is pinned to the screen size, so the frame stays on screen even when
		// the preview container is taller.
		RelativeLayout areaFrame = (RelativeLayout) findViewById(R.id.frame_local_area);
		ViewGroup.LayoutParams areaLayoutParams = areaFrame.getLayoutParams();
		areaLayoutParams.width = dm.widthPixels;
		areaLayoutParams.height = dm.heightPixels;
		areaFrame.setLayoutParams(areaLayoutParams);

	}
	
	
	@Override
	protected void findViews()
	{
		photoView = (OpenPhotoView2) findViewById( R.id.fxc_kh_face_photo_sv );
		takePhoto = (Button) findViewById( R.id.fxc_kh_face_photo_take );
		reload = (TextView) findViewById( R.id.fxc_kh_face_photo_reload );
		submitPhoto = (TextView) findViewById( R.id.fxc_kh_face_photo_submit );
		back = findViewById( R.id.iv_back );
		
		submitLay = (RelativeLayout) findViewById( R.id.face_photo_submit_lay );
		preview = (ImageView) findViewById( R.id.face_photo_preview );
		
		mRlPhotographRoot = (RelativeLayout) findViewById( R.id.rl_photograph_root );
		tvActionTips = (TextView) findViewById( R.id.tv_action_tips );
		
		border1 = (ImageView) findViewById( R.id.iv_kh_border1 );
		border2 = (ImageView) findViewById( R.id.iv_kh_border2 );
		border3 = (ImageView) findViewById( R.id.iv_kh_border3 );
		border4 = (ImageView) findViewById( R.id.iv_kh_border4 );
	}
	
	@Override
	public void finish()
	{
		// Releases the camera before the activity ends. Back, and the end of a submit, both come
		// through here.
		photoView.close();
		super.finish();
	}
	
	@Override
	protected int getLayoutId()
	{
		return R.layout.fxc_kh_activity_face_photo_lanpscape;
	}
	
	@Override
	protected void initData()
	{
		super.initData();
		
		String takeTip = getIntent().getStringExtra( "takeTip" );
		String takeTipHtml = getIntent().getStringExtra( "takeTipHtml" );
		mainColor = getIntent().getStringExtra( "mainColor" );
		cameraType = getIntent().getIntExtra( "cameraType", 0 );
		// The HTML extra wins over the plain one. If both are empty, the default tip stays.
		if( !TextUtils.isEmpty( takeTipHtml ) )
		{
			takeTipStr = takeTipHtml;
		}
		else if ( !TextUtils.isEmpty( takeTip ) )
		{
			takeTipStr = takeTip;
		}
		tvActionTips.setText( TextUtil.fromHtml( takeTipStr ) );
	}
	
	@Override
	protected void initViews()
	{
		//自定义后摄像头
		if (cameraType == 1) {
			photoView.setCamera_Orientation(OpenPhotoView.BEHIND_CAMERA);
		} else {
			photoView.setCamera_Orientation(OpenPhotoView.FRONT_CAMERA);
		}
		photoView.setMyJpegCallback( this );

		photoView.setPreviewListener(new OpenPhotoView2.PreviewListener() {
			@Override
			public void onSurfaceDestroyed() {

			}

			@Override
			public void onSurfaceChanged() {

			}

			@Override
			public void onStartPreviewSuccess() {
				
				// adjustPreviewSize changes view layout, so it is posted to the UI thread.
				FacePhotoActivityLandscape.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adjustPreviewSize();
					}
				});
				
			}
		});
		
		initMainColor();
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
	}
	
	@Override
	public void onMyJpegCallback( byte[] data, Camera camera )
	{
		// A null JPEG counts as a failed capture: the user gets a tip and the screen returns to
		// live capture mode.
		if ( data == null )
		{
			Common.tips( FacePhotoActivityLandscape.this, "拍取失败，请重试!" );
			onReload();
		}
		else
		{
			mPhoto = PictureUtils.getSmallBitmap( data, 480, 640 );
			
			// A portrait decode is turned 90 degrees to suit this landscape screen; for example,
			// 480x640 becomes 640x480.
			if ( mPhoto.getWidth() < mPhoto.getHeight() )
			{
				Matrix matrix = new Matrix();
				matrix.postRotate( 90 );
				Bitmap bitmap = mPhoto;
				mPhoto = Bitmap.createBitmap( mPhoto, 0, 0, mPhoto.getWidth(),
						mPhoto.getHeight(), matrix, true );
				
				// The source bitmap is recycled only after createBitmap has produced the rotated
				// copy.
				bitmap.recycle();
			}
			
			updateOpenState( false );
			preview.setImageBitmap( mPhoto );
		}
	}
	
	@Override
	protected void onRestart()
	{
		// Reopens the camera that cameraType chose in initViews.
		photoView.open( cameraType == 1 ? OpenPhotoView.BEHIND_CAMERA : OpenPhotoView.FRONT_CAMERA );
		// Any photo taken before the activity stopped is discarded, and the screen returns to
		// capture mode.
		onRefreshViewState();
		super.onRestart();
	}
	
	@Override
	protected void onStop()
	{
		// Closing the camera here pairs with the open in onRestart.
		photoView.close();
		super.onStop();
	}
	
	@Override
	protected void setListeners()
	{
		back.setOnClickListener( new View.OnClickListener()
		{
			@SensorsDataInstrumented
			@Override
			public void onClick( View view )
			{
				finish();
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		} );
		
		takePhoto.setOnClickListener( new View.OnClickListener()
		{
			@SensorsDataInstrumented
			@Override
			public void onClick( View view )
			{
				onTakePhoto();
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		} );
		
		reload.setOnClickListener( new View.OnClickListener()
		{
			@SensorsDataInstrumented
			@Override
			public void onClick( View view )
			{
				onReload();
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		} );
		
		submitPhoto.setOnClickListener( new View.OnClickListener()
		{
			@SensorsDataInstrumented
			@Override
			public void onClick( View v )
			{
				submitImg();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		} );
	}
}
