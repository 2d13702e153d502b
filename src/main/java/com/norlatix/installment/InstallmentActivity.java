/*
 * Hosts the installment screens with the action bar hidden. On phones it locks portrait for every
 * Android version except 8.0 (VERSION_CODES.O), while tablets may rotate freely.
 */
package com.norlatix.installment;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import com.norlatix.common.base.pub.BaseActivity;
import com.xiaomi.jr.common.utils.DeviceUtils2;

public class InstallmentActivity extends BaseActivity {

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void handleCreate(Bundle savedInstanceState) {
        super.handleCreate(savedInstanceState);

        if (!DeviceUtils2.isTablet && Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

}
