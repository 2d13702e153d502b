/*
 * Reads MIUI navigation-gesture settings from Settings.Global, decides whether a navigation bar is
 * shown and how tall it is, and sets window flags, colours and insets for it. updateActivityNavBar
 * checks gesture support and the force_fsg_nav_bar setting before setTranslucentNavBar toggles the
 * translucent flag. registerNavBarObserver lets callers react when that setting changes.
 */
package com.xiaomi.jr.common.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class NavigationBarUtils {
    private static final String TAG = "NavigationBarUtils";

    private static final String KEY_GESTURE_VERSION_THREE = "use_gesture_version_three";
    public static final String KEY_FORCE_FSG_NAV_BAR = "force_fsg_nav_bar";
    public static final String KEY_HIDE_GESTURE_LINE = "hide_gesture_line";

    public static void registerNavBarObserver(Context context, ContentObserver observer) {
        // Watches only the force_fsg_nav_bar URI, not its descendants. Unregistering with the same
        // observer removes it from every URI it was registered for.
        context.getContentResolver().registerContentObserver(Settings.Global.getUriFor(KEY_FORCE_FSG_NAV_BAR), false, observer);
    }

    public static void unregisterNavBarObserver(Context context, ContentObserver observer) {
        context.getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * 判断手势条是否被隐藏 *
     */
    public static boolean isGestureLineHidden(Context context) {
        // A missing setting reads as 0. Only exactly 1 means hidden; any other value reads as
        // shown.
        return 1 == Settings.Global.getInt(context.getContentResolver(), KEY_HIDE_GESTURE_LINE, 0);
    }

    /**
     * 判断三段式全面屏手势是否开启 *
     */
    public static boolean isGestureVersionThree(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), KEY_GESTURE_VERSION_THREE, 0) != 0;
    }

    /**
     * 判断全面屏手势是否关闭 *
     */
    public static boolean isForceFsgNavBarOff(Context context) {
        // The default of 0 means a device without this setting is treated as having gestures off.
        return Settings.Global.getInt(context.getContentResolver(), KEY_FORCE_FSG_NAV_BAR, 0) == 0;
    }

    /**
     * 判断系统是否支持手势导航 *
     */
    public static boolean isGestureNavSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && DeviceUtils2.isMiui();
    }

    /**
     * 设置底部导航栏颜色 *
     */
    public static final void setNavBarColorCompat(Window activity, int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Class<?> windowCls = activity.getClass();
        // The system-bar-backgrounds flag lets the window draw the bar colour, and visibility 0
        // clears earlier layout and hide flags on the decor view. The colour is then set by
        // reflection on the runtime window class.
        activity.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getDecorView().setSystemUiVisibility(0);
        ReflectUtils.callMethod(windowCls, "setNavigationBarColor", new Class[]{Integer.TYPE}, activity, color);
    }


    public static boolean hasNavigationBar(Context context) {
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        // getIdentifier returns 0 when the framework resource is absent. In that case a device
        // without a permanent menu key is taken to have a navigation bar.
        if (id != 0) {
            // Example: a config value of true with qemu.hw.mainkeys "1" returns false. A null
            // property, from a failed read or before KitKat, keeps the config value.
            boolean hasNav = rs.getBoolean(id);
            // Check for any hidden keys
            String sNavBarOverride = getQemuMainKeysProp();
            // Check if the navbar has been manually enabled or disabled
            // (qemu.hw.mainkeys=0 means show buttons, =1 means hide buttons)
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
            return hasNav;
        } else {
            // 判断虚拟按键区域是否存在
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setupInsetsListener(View view, Window window) {
        view.setFitsSystemWindows(false);
        // One-shot listener: makes the navigation bar translucent once insets are dispatched
        view.setOnApplyWindowInsetsListener(new WindowInsetsApplier(window, view));
        view.requestApplyInsets();
    }

    static void applyInsets(Window window, View view, View v, WindowInsets insets) {
            // The translucent flag plus colour 0 make the bar transparent, so content laid out
            // behind it shows through.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
            window.setNavigationBarColor(0);
            insets.consumeSystemWindowInsets();
            view.setOnApplyWindowInsetsListener(null);
    }


    @TargetApi(21)
    public static void setNavBarColor(Window window, int color) {
        window.setNavigationBarColor(color);
    }

    public static void setFullscreenFlags(Window window) {
        // ORs into the current visibility, so earlier flags stay set while content is laid out
        // behind the status bar with stable insets.
        window.getDecorView().setSystemUiVisibility(
                window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public static int getNavigationBarHeight(Context context) {
        // Returns 0 whenever hasNavigationBar is false. Otherwise it returns the framework
        // navigation_bar_height in pixels, or 0 if that dimen is missing.
        if (!hasNavigationBar(context)) {
            return 0;
        }
        Resources rs = context.getResources();
        int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            return rs.getDimensionPixelSize(id);
        }
        return 0;
    }
    private static String getQemuMainKeysProp() {
        // Calls the hidden android.os.SystemProperties.get by reflection. Any exception is logged
        // and yields null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return null;
        String ret = null;
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getDeclaredMethod("get", String.class);
            get.setAccessible(true);
            ret = (String) get.invoke(null, "qemu.hw.mainkeys");
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return ret;
    }

    public static void updateActivityNavBar(Activity activity, boolean isTranslucentNav) {
        // Does nothing for a null or finishing activity, or when gesture navigation is unsupported
        // (off MIUI or before Lollipop). Otherwise the bar is translucent only when the caller
        // requests it and force_fsg_nav_bar is non-zero.
        if (activity == null || activity.isFinishing() || !isGestureNavSupported()) {
            return;
        }

        setTranslucentNavBar(activity.getWindow(), !isForceFsgNavBarOff(activity) && isTranslucentNav);
    }

    public static void setTranslucentNavBar(Window window, boolean value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (value) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
    }
}
