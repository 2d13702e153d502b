/*
 * Decides whether an activity's navigation bar should be translucent and applies that through a
 * window flag. updateNavigationBar combines the checks: only when Client.isMiui reports true on
 * API 21 or higher does it act, making the bar translucent when the force_fsg_nav_bar global
 * setting is non-zero and opaque otherwise.
 */
package com.norlatix.sdk.common.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.norlatix.sdk.common.data.Client;

/**
 * Description 导航栏工具类，用于处理Android 5及以上系统导航栏透明的相关处理
 */
public class NavBarUtils {

    /**
     * Settings.Global key read by isThreeBtnNavBar.
     */
    public static final String FORCE_FSG_NAV_BAR = "force_fsg_nav_bar";

    private NavBarUtils() {
    }

    public static boolean isSupportTransNav(Context context) {
        return Client.isMiui(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isThreeBtnNavBar(ContentResolver cr) {
        // A missing setting defaults to 0, which counts as a three-button bar.
        return Settings.Global.getInt(cr, FORCE_FSG_NAV_BAR, 0) == 0;
    }

    public static void setNavBarTranslucent(Window window, boolean translucent) {
        // Below API 21 the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (translucent) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
    }

    public static void updateNavigationBar(Activity activity) {
        // Returns early for a null or finishing activity so no window is touched.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Context context = activity.getApplicationContext();
        if (isSupportTransNav(context)) {
            boolean translucent = true;
            if (isThreeBtnNavBar(activity.getContentResolver())) {
                translucent = false;
            }
            setNavBarTranslucent(activity.getWindow(), translucent);
        }
    }
}
