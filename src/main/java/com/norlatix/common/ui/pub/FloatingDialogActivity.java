/*
 * Activity that locks portrait orientation in doPreCreate on devices that are not tablets, except
 * on API 26 (Android 8.0), where no orientation is requested.
 */
package com.norlatix.common.ui.pub;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import com.norlatix.common.base.pub.BaseActivity;
import com.xiaomi.jr.common.utils.DeviceUtils2;

public class FloatingDialogActivity extends BaseActivity {

    @Override
    protected void doPreCreate(Bundle savedInstanceState) {
        super.doPreCreate(savedInstanceState);
        if (!DeviceUtils2.isTablet && Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
