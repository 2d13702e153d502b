package com.android.thinkive.framework.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

public class StatusBarUtil {
    /**
     * 设置状态栏颜色，style 为 "1" 时状态栏文字为深色
     */
    public static void setSystemBarColor(Activity activity, String color, String style) {
        if (activity == null) return;
        if (!TextUtils.isEmpty(color)) {
            try {
                // A color that parseColor rejects is logged and skipped; the text style below is
                // still applied.
                activity.getWindow().setStatusBarColor(Color.parseColor(color));
            } catch (IllegalArgumentException e) {
                com.android.jalvirex.framework.util.Log.w("状态栏颜色无效:" + color);
            }
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Any style other than "1", including null, clears the flag and gives light text.
        if ("1".equals(style)) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        else flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform has no such dimension.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
