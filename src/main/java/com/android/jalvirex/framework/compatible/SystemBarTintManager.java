package com.android.jalvirex.framework.compatible;

import android.app.Activity;

/**
 * 给状态栏着色
 */
public class SystemBarTintManager {
    private final Activity mActivity;
    private boolean mEnabled;

    public SystemBarTintManager(Activity activity) {
        mActivity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        // Must be enabled before a color is set; colors set while disabled are ignored, not
        // remembered.
        mEnabled = enabled;
    }

    public void setStatusBarTintResource(int colorRes) {
        setStatusBarTintColor(mActivity.getResources().getColor(colorRes));
    }

    public void setStatusBarTintColor(int color) {
        // Window.setStatusBarColor needs API 21 or later.
        if (mEnabled) mActivity.getWindow().setStatusBarColor(color);
    }
}
