/*
 * Activity base that supports big text, locks phones to portrait except on Android 8.0, and gives
 * its content container a solid background color after creation.
 */
package com.norlatix.wallet.ui;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import com.norlatix.common.base.pub.BaseActivity;
import com.norlatix.wallet.platform.R;
import com.xiaomi.jr.common.utils.DeviceUtils2;

public class BottomSheetActivity extends BaseActivity {
    @Override
    protected boolean isBigTextSizeSupported() {
        return true;
    }

    @Override
    protected void doPreCreate(Bundle savedInstanceState) {
        super.doPreCreate(savedInstanceState);

        // The lock is skipped on tablets and on API level 26 (Build.VERSION_CODES.O), leaving
        // orientation free there.
        if (!DeviceUtils2.IS_TABLET && Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        super.doCreate(savedInstanceState);
        // The window stays see-through; the steps shown in it get a plain background of their own.
        findViewById(getContainerResId()).setBackgroundResource(R.color.norlatix_color_white_light);
    }
}
