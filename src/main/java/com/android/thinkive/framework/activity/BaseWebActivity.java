package com.android.thinkive.framework.activity;

import com.android.thinkive.framework.util.StatusBarUtil;

/**
 * 网页页面基类：BaseWebActivityNew 加上按颜色串设置状态栏
 */
public abstract class BaseWebActivity extends BaseWebActivityNew {

    public void setStatusBarColor(String color) {
        // The color string is passed through unchanged.
        StatusBarUtil.setSystemBarColor(this, color, null);
    }
}
