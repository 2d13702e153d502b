package com.android.jalvirex.framework.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

public class ScreenUtil {
    public static float dpToPx(Context context, float dp) {
        // The 0.5 makes a later int cast round: 10dp at density 2.75 is 27.5 + 0.5 = 28.0, which
        // casts to 28.
        return dp * context.getResources().getDisplayMetrics().density + 0.5f;
    }

    public static float pxToDp(Context context, float px) {
        // Also offset by 0.5 for rounding on a cast, so the float itself is 0.5 above the exact
        // value.
        return px / context.getResources().getDisplayMetrics().density + 0.5f;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** 透明状态栏，内容延伸到状态栏下 */
    public static void transparencyBar(Activity activity) {
        // The translucent flag must be cleared, or the status bar color set below has no effect.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Required for setStatusBarColor to apply; both need API 21.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }
}
