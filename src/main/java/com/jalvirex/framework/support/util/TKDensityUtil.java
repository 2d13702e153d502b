/*
 * Converts between dp, sp and pixels using the system display metrics, and reports screen, status
 * bar and action bar sizes in pixels. The instance methods use a density captured when the object
 * is created, while the static methods read the metrics again on every call. No call order is
 * required.
 */
package com.jalvirex.framework.support.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;

public class TKDensityUtil {

    /**
     * Read once per instance, so dip2px and px2dip on an existing object do not see a later change
     * in system density.
     */
    float density = Resources.getSystem().getDisplayMetrics().density;

    /**
     * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
     */
    public int dip2px(float dpValue) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public float px2dip(float pxValue) {
        // No rounding here: 28 px at density 2.75 gives about 10.18 dp.
        return pxValue / density;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static float px2dp(float pxValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return pxValue / scale;
    }

    private static float getAbsValue(float value, int type) {

        // applyDimension scales by the unit passed in type; for sp this includes the user's font
        // scale as well as density.
        return TypedValue.applyDimension(type, value, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * sp转px
     */
    public static float sp2px(float spValue) {

        return getAbsValue(spValue, TypedValue.COMPLEX_UNIT_SP);
    }

    /**
     * 获取状态栏高度
     * */
    public static int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the framework has no such dimen, which leaves the result at
        // 0.
        int resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = Resources.getSystem().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 获取title高度
     * */
    public static int getActionBarHeight(Context context) {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // resolveAttribute returns false when the theme doesn't define actionBarSize, and the
        // height then stays 0.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }
    /**
     * 获取应用title的高度，API 19 及以上包含状态栏高度
     * */
    public static int getAppBarHeight(Context context){
        int appBarHeight = 0;
        // From API 19 (KITKAT) the status bar height is added: a 147 px bar plus a 63 px status
        // bar gives 210.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            appBarHeight = getActionBarHeight(context) + getStatusBarHeight();
        }else{
            appBarHeight = getActionBarHeight(context);
        }
        return appBarHeight;
    }

    /**
     * Get width in pixels
     * */
    public static int getScreenWidth() {

        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Get height in pixels
     * */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenMax() {
        int width = getScreenWidth();
        int height = getScreenHeight();
        // Gives the longer side whatever the orientation, so 1080 by 2340 returns 2340, and
        // getScreenMin returns 1080.
        return Math.max(width, height);
    }

    public static int getScreenMin() {
        int width = getScreenWidth();
        int height = getScreenHeight();
        return Math.min(width, height);
    }

}
