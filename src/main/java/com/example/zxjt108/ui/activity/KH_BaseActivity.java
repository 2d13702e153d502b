/*
 * Base class for screens that share a header layout. Subclasses supply initView, initData and
 * backhome, and set class_name and name_type, which onStart reads. Each start looks up the header
 * views and hides the back image. It makes the close button open the exit dialog, and either hides
 * the home button for some page types or makes it broadcast the page type and class name.
 * Resources are pinned to the default configuration, and the hardware back key is routed to
 * backhome.
 */
package com.example.zxjt108.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.example.zxjt108.base.widget.R;
import com.example.zxjt108.ui.dialog.NewDialogFactoryZxjt;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public abstract class KH_BaseActivity extends Activity {
	/**
	 * Page identifiers set by subclasses; both go into the home-button broadcast, and name_type
	 * also decides whether that button is hidden.
	 */
	public String class_name;
	public String name_type;
	private Button btnHome;

	public abstract void initView();

	public abstract void initData();

	protected abstract void backhome();



	// 隐藏返回按钮
	public void clickBack(ImageView btn_back) {
		
		// Only hides the image; the layout must contain btn_back, since a null view here throws
		// NullPointerException.
		btn_back.setVisibility(View.GONE);

	}
	// 点击关闭按钮 
	public void clickClose(Button btn_close) {
		btn_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				NewDialogFactoryZxjt.getDialogFactory().creatOutDialog(KH_BaseActivity.this);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

	}
	@Override
	public Resources getResources() { 
		// Resets the configuration to defaults on every call, so user settings such as font scale
		// do not affect this activity's resources; the Resources object is updated in place.
		Resources resources = super.getResources();
		Configuration configuration = new Configuration();
		configuration.setToDefaults();
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		return resources;
	}

	@Override
	@SensorsDataInstrumented
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		PushAutoTrackHelper.onNewIntent(this, intent);
	}
	 @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
	   // Back is consumed so the default finish does not run; the subclass decides navigation in
	   // backhome.
	   if (keyCode == KeyEvent.KEYCODE_BACK) {
			backhome();
			return true;
		}
			// Other keys, including volume, go to the default handling.
			return super.onKeyDown(keyCode, event);
		}

	protected void onStart() {

		super.onStart();

		// 部分页面隐藏首页按钮
		btnHome = (Button) findViewById(R.id.btn_home1);
		if (btnHome != null) {
			// Matched by exact string; any other name_type, including null, leaves the button
			// visible.
			if ("双向视频".equals(name_type)||"视频刷新等待".equals(name_type)
					||"咨询页面".equals(name_type)||"头像照".equals(name_type)
					||"国徽照".equals(name_type)||"视频排队".equals(name_type)) {
				btnHome.setVisibility(View.GONE);
			}
			btnHome.setOnClickListener(new View.OnClickListener() {

				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					Intent intent = new Intent("com.android.zxjt108.zixun");
					// The extras are read at click time, so changes to the fields after onStart
					// are still sent.
					intent.putExtra("Type", name_type);
					intent.putExtra("class_name", class_name);
					sendBroadcast(intent);
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});

		}

		// -------------------- 返回按钮---------------------------------------
		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		clickBack(btn_back);
		// -------------------- 点击关闭按钮---------------------------------------
		Button btn_close = (Button) findViewById(R.id.btn_close);
		// btn_close must exist in the layout as well, or clickClose throws NullPointerException.
		clickClose(btn_close);
	}

}
