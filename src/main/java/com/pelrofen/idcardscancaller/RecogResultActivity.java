/*
 * Shows one recognition result: onCreate reads a ResultData and image paths from the launching
 * intent, builds a pager of the trim and original images, then fills either the front-side or the
 * back-side panel. The radio group and the pager keep each other in step through currentItem,
 * which also indexes rotation, views and pathList. Those lists are built in the same order, so one
 * index names the same image in each. On the front side a crop button opens a popup with the shot
 * image and dims the window while it is open. Clicks and radio changes are reported to the
 * analytics helper.
 */
package com.pelrofen.idcardscancaller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pelrofen.commonui.MyZoomImageView;
import com.pelrofen.commonui.ViewPagerAdapter;
import com.pelrofen.idcardscan.sdk.ResultData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.xiaomi.jr.R;

import java.util.ArrayList;
import java.util.List;

public class RecogResultActivity extends Activity {
	/**
	 * Index of the page shown, 0 or 1. It is set by the radio listener and by page swipes, and the
	 * rotate button reads it.
	 */
	int currentItem;
	RadioGroup group;
	TextView tv_label_id;

	/**
	 * Rotation in degrees for each of the two pages, cycling through 0, 90, 180 and 270.
	 */
	int[] rotation = new int[2];

	/**
	 * 滑动的图片集合
	 */
	List<View> views;

	ViewPager vp;
	/**
	 * 适配器
	 * 
	 */
	ViewPagerAdapter vpAdapter;
	/**
	 * Image paths in page order, trim image first and then the original, matching the order of
	 * views.
	 */
	List<String> pathList = new ArrayList<String>();

	RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		@SensorsDataInstrumented
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The front button selects page 0 and the back button page 1; any other id leaves the
			// page unchanged.
			switch (checkedId)
			{
			case R.id.radio_driver_license_front:
				vp.setCurrentItem(0);
				currentItem = 0;
				break;
			case R.id.radio_driver_license_back:
				vp.setCurrentItem(1);
				currentItem = 1;
				break;
			default:
				break;
			}
			SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
		}
	};




	/**
	 * Path of the shot image shown in the popup; it is set only on the front-side branch of
	 * onCreate.
	 */
	String shotPathString;

	View.OnClickListener onClickListenerTrim = new View.OnClickListener()
	{
		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			RelativeLayout view = (RelativeLayout) LayoutInflater.from(RecogResultActivity.this).inflate(
					R.layout.pelrofen_recog_result_trim, null);
			// -2 is WRAP_CONTENT for both sizes. The popup is anchored under the id label, which
			// is assigned only on the front side, where this listener is attached.
			final PopupWindow popupWindow = new PopupWindow(view, -2, -2, true);
			ImageView image_cut = view.findViewById(R.id.image_long_photo);
			Bitmap bt = loadBitmap(shotPathString);
			if (bt != null)
				image_cut.setImageBitmap(bt);
			// The window is dimmed to 0.8 while the popup is open; both dismissal and a tap on the
			// popup restore full alpha.
			setBackgroundAlpha(0.8f);
			popupWindow.showAsDropDown(tv_label_id);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					setBackgroundAlpha(1f);
				}
			});

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					Log.e("setBackgroundAlpha", "1f");
					setBackgroundAlpha(1f);
					popupWindow.dismiss();
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	/**
	 * Maps completeness codes 0, 1 and -1 through -4 to resource strings; any other code is shown
	 * as its decimal text, e.g. -5 becomes "-5".
	 */
	private String getComoleteTips(int isComplete)
	{
		if (isComplete == 0) {
			return getString(braneto.v6.R.dimen.abc_action_bar_overflow_padding_end_material);
		}
		if (isComplete == 1)
			return getString(braneto.v6.R.dimen.abc_action_bar_overflow_padding_start_material);
		if (isComplete == -1)
			return getString(braneto.v6.R.dimen.abc_action_bar_stacked_max_height);
		if (isComplete == -2)
			return getString(braneto.v6.R.dimen.abc_action_bar_stacked_tab_max_width);
		if (isComplete == -3)
			return getString(braneto.v6.R.dimen.abc_action_bar_subtitle_bottom_margin_material);
		if (isComplete == -4) {
			return getString(braneto.v6.R.dimen.abc_action_bar_subtitle_top_margin_material);
		}
		return new StringBuilder(String.valueOf(isComplete)).toString();
	}

	public static Bitmap loadBitmap(String url)
	{
		Bitmap bitmap = null;
		try
		{
			// RGB_565 uses two bytes per pixel, half of ARGB_8888. Exceptions and out-of-memory
			// errors are caught so the caller just gets null, as it also does when the file cannot
			// be decoded.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			bitmap = BitmapFactory.decodeFile(url, opts);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public void initPagerView(String ori_image, String trim_image)
	{
		vp = ((ViewPager)findViewById(R.id.viewpager));

		group = ((RadioGroup)findViewById(R.id.points));
		group.setOnCheckedChangeListener(listener);
		// views and pathList grow together, so a page index addresses the same image in both. If
		// either path is empty, the radio group is hidden.
		views = new ArrayList<View>();

		// -2 is WRAP_CONTENT; both pages share the same params.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
		lp.setMargins(20, 20, 20, 20);

		if (!TextUtils.isEmpty(trim_image)) {
			pathList.add(trim_image);
			MyZoomImageView zoom_blue = new MyZoomImageView(this);
			zoom_blue.setLayoutParams(lp);
			Bitmap bitmap = loadBitmap(trim_image);
			if (bitmap != null) {
				zoom_blue.setImageBitmap(bitmap);
			}

			zoom_blue.setScaleType(ImageView.ScaleType.FIT_CENTER);
			zoom_blue.initUI();
			views.add(zoom_blue);
		} else {
			group.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(ori_image)) {
			pathList.add(ori_image);
			MyZoomImageView zoom_yellow = new MyZoomImageView(this);
			zoom_yellow.setLayoutParams(lp);

			Bitmap bitmap = loadBitmap(ori_image);
			if (bitmap != null) {
				zoom_yellow.setImageBitmap(bitmap);
			}
			zoom_yellow.setScaleType(ImageView.ScaleType.FIT_CENTER);
			zoom_yellow.initUI();
			views.add(zoom_yellow);
		} else {
			group.setVisibility(View.GONE);
		}

		vpAdapter = new ViewPagerAdapter(views);
		vp.setAdapter(vpAdapter);

		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			public void onPageSelected(int position) {
				// Relies on the radio group's children being in page order, so a swipe checks the
				// matching button.
				RadioButton rb = (RadioButton)group.getChildAt(position);
				rb.setChecked(true);
				currentItem = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});


		findViewById(R.id.iv_rotate).setOnClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				// Each tap adds 90 degrees to the current page, and reaching 360 wraps to 0, e.g.
				// 270 + 90 = 360 resets to 0.
				rotation[currentItem] += 90;
				if(rotation[currentItem]<360){
					setRoateImageview(rotation[currentItem]);
				}
				else{
					rotation[currentItem]=0;
					setRoateImageview(rotation[currentItem]);
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

	}

	@SensorsDataInstrumented
	public void onClick(View view)
	{
		SensorsDataAutoTrackHelper.trackViewOnClick(view);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because a window feature has to be requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.pelrofen_recog_result);

		Intent intent = getIntent();
		String ori_image = intent.getStringExtra("EXTRA_KEY_RESULT_IMAGE");

		TextView tv1 = findViewById(R.id.tv_right_timer);

		ResultData info = (ResultData)intent
				.getSerializableExtra("EXTRA_KEY_RESULT");
		String time = info.getRegtime();

		// The original image path comes from an intent extra and the trim path from the result.
		// The pager is built before either panel is filled, so it exists whichever side is shown.
		initPagerView(ori_image, info.getTrimImagePath());
		Log.e("RecogResultActivity","image angel >>> " + info.getAngel());

		View rlIfFrontCard = findViewById(R.id.rl_if_front_bottom);
		View rlIfBackCard = findViewById(R.id.rl_if_back_bottom);

		if (info.isFront()) {
			// Front side: the recognition time is shown with an "ms" suffix, and the front panel
			// replaces the back one.
			tv1.setText(new StringBuilder(String.valueOf(time)).append("ms").toString());
			rlIfFrontCard.setVisibility(View.VISIBLE);
			rlIfBackCard.setVisibility(View.GONE);
			((TextView)findViewById(R.id.tv_name)).setText(info.getName());
			((TextView)findViewById(R.id.tv_gender)).setText(info.getSex());
			((TextView)findViewById(R.id.tv_people_name)).setText(info.getNational());
			((TextView)findViewById(R.id.tv_birth_time)).setText(info.getBirthday());
			((TextView)findViewById(R.id.tv_addr)).setText(info.getAddress());

			// tv_label_id is assigned only here, and the shot popup later anchors to it.
			tv_label_id = findViewById(R.id.tv_id_no);
			tv_label_id.setText(info.getId());

			((TextView)findViewById(R.id.tv_completion_degree))
					.setText(getComoleteTips(info.isComplete()));			
			((TextView) findViewById(R.id.tv_blur_degree))
			.setText(info.isColorImage()
					?braneto.v6.R.dimen.abc_action_button_min_height_material
					:braneto.v6.R.dimen.abc_action_button_min_width_material);

			final ImageView iv_cut = findViewById(R.id.iv_cut_photo);
			shotPathString = info.getIdShotsPath();			
			iv_cut.setOnClickListener(onClickListenerTrim);

			// The avatar is shown only when its path is given and the file decodes; otherwise the
			// view is hidden.
			String shotPath = intent.getStringExtra("EXTRA_KEY_RESULT_AVATAR");
			ImageView headerImg = findViewById(R.id.iv_header_picture);
			if (!TextUtils.isEmpty(shotPath))
			{
				Bitmap bt = loadBitmap(shotPath);
				if (bt != null)
				{
					headerImg.setImageBitmap(bt);
					headerImg.setVisibility(View.VISIBLE);
				}
				else
				{
					headerImg.setVisibility(View.GONE);
				}
			} else {
				headerImg.setVisibility(View.GONE);
			}
		}
		else
		{
			((TextView)findViewById(R.id.tv_right_timer_back)).setText(new StringBuilder(
					String.valueOf(time)).append("ms").toString());
			// Back side: only the issuing authority, validity, completeness and color/blur labels
			// are filled.
			rlIfFrontCard.setVisibility(View.GONE);
			rlIfBackCard.setVisibility(View.VISIBLE);

			((TextView)findViewById(R.id.tv_issuing_authority)).setText(info.getIssueauthority());
			((TextView)findViewById(R.id.tv_effective_date)).setText(info.getValidity());
			((TextView)findViewById(R.id.tv_completion_degree_back))
					.setText(getComoleteTips(info.isComplete()));
			((TextView) findViewById(R.id.tv_blur_degree_back))
			.setText(info.isColorImage()
					?braneto.v6.R.dimen.abc_action_button_min_height_material
					:braneto.v6.R.dimen.abc_action_button_min_width_material);
		}
	}

	public void setBackgroundAlpha(float bgAlpha)
	{
		// A value of exactly 1 removes the dim-behind flag, and any other value adds it; then the
		// window alpha is set.
		WindowManager.LayoutParams lp = getWindow().getAttributes();

		if (bgAlpha == 1.0F)
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	public void setRoateImageview(int degree)
	{
		// Reloads the stored image from disk and rotates it by the absolute angle, so each call
		// turns the original rather than the last rotated copy. Nothing happens if the file cannot
		// be decoded.
		MyZoomImageView zoom_imageview = (MyZoomImageView)views.get(currentItem);
		Bitmap bitmap = loadBitmap(pathList.get(currentItem));
		if (bitmap == null) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.setRotate(degree);
		Bitmap mbitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		zoom_imageview.setImageBitmap(mbitmap);
		zoom_imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		zoom_imageview.initUI();
	}

	@Override
	@SensorsDataInstrumented
	protected void onNewIntent(Intent intent)
	{
		// Forwards the new intent to the analytics push helper after the default handling.
		super.onNewIntent(intent);
		PushAutoTrackHelper.onNewIntent(this, intent);
	}
}
