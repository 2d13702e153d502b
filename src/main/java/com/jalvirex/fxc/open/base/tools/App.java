/*
 * Wraps a Context to give screen size and density, dp/px conversion, and the app's cache and files
 * directory paths. getApp returns the existing static instance and ignores its argument once one
 * exists. Each constructor call replaces that instance.
 */
package com.jalvirex.fxc.open.base.tools;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.NonNull;

public class App {
    protected static App mInstance;

    private Context mContext;

    public App(Context context) {
        mContext = context;
        mInstance = this;
    }

    public static App getApp(Context context) {
        if (null != mInstance) {
            return mInstance;
        } else {
            return mInstance = new App(context);
        }
    }

    public float getScreenDensity() {
        DisplayMetrics m = getDisplayMetrics();
        return m.density;
    }

    public int dp2px(float dp) {
        float scaledDensity = getScreenDensity();
        // Adding 0.5 before truncation rounds to the nearest pixel. For example, 10dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * scaledDensity + 0.5f);
    }

    public int px2dp(float px) {
        float density = getScreenDensity();
        // Rounds to the nearest dp the same way. For example, 100px at density 3 gives 33.33 +
        // 0.5, which truncates to 33.
        int dp = (int) ((px / density) + 0.5f);
        return dp;
    }

    public String getCacheDirPath() {
        return mContext.getApplicationContext().getCacheDir().getAbsolutePath();
    }

    public String getFilesDirPath() {
        return mContext.getApplicationContext().getFilesDir().getAbsolutePath();
    }

    public int getScreenWidth() {
        DisplayMetrics m = getDisplayMetrics();
        return m.widthPixels;
    }

    public int getScreenHeight() {
        DisplayMetrics m = getDisplayMetrics();
        return m.heightPixels;
    }


    @NonNull
    public DisplayMetrics getDisplayMetrics() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // From API 17, getRealMetrics reports the full display, including areas taken by system
        // bars; older versions fall back to the app-usable metrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        return metrics;
    }
}
