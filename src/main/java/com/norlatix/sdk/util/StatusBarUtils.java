package com.norlatix.sdk.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

/**
 * Android status bar 相关操作工具类
 *
 */
public class StatusBarUtils {

    private static final String KEY_VERSION_MIUI = "ro.miui.ui.version.name";
    private static final String KEY_VERSION_OPPO = "ro.build.version.opporom";
    private static final String TAG = "StatusBarUtils";

    private static final boolean sIsMiui6Later = isMIUI6Later();
    private static final boolean sIsColorOS_3 = isColorOS_3();
    private static final boolean sIsFlyme4Later = isFlyme4Later();

    private static void darModeForFlyme4(Activity activity, boolean dark) {
        try {
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class
                    .getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (dark) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            activity.getWindow().setAttributes(lp);
        } catch (Exception e) {
            Log.e("StatusBar", "darkIcon: failed");
        }
    }

    public static int getSystemUiVisibility(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        return decorView.getSystemUiVisibility();
    }

    private static boolean isColorOS_3() {
        boolean isColorOs_3 = false;
        try {
            String version = getProperty("ro.build.version.opporom");
            if (version == null) {
                return isColorOs_3;
            }

            version = version.replaceAll("[vV]", "");
            version = version.substring(0, 1);
            int v = Integer.parseInt(version);
            isColorOs_3 = v >= 3;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isColorOs_3;
    }

    /**
     * 判断是否为Flyme4或以上版本
     */
    private static boolean isFlyme4Later() {
        return "MEIZU".equals(Build.BRAND.trim().toUpperCase())
                && (Build.FINGERPRINT.contains("Flyme_OS_4")
                || Build.VERSION.INCREMENTAL.contains("Flyme_OS_4")
                || Pattern.compile("Flyme_OS_[4|5]", Pattern.CASE_INSENSITIVE)
                .matcher(Build.DISPLAY)
                .find());
    }

    /**
     * 判断是否为MIUI 6或以上版本
     */
    private static boolean isMIUI6Later() {
        boolean isMiui6Later = false;
        try {
            String version = getProperty("ro.miui.ui.version.name");
            if (version == null) {
                return isMiui6Later;
            }

            version = version.replaceAll("[vV]", "");
            int v = Integer.parseInt(version);
            isMiui6Later = v >= 6;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isMiui6Later;
    }

    private static String getProperty(String key) throws Exception {
        final Class<?> systemProperties = Class.forName("android.os.SystemProperties");
        final Method invoke = systemProperties.getMethod("get", String.class);
        return (String) invoke.invoke(null, key);
    }

    private static void setMIUI6StatusBarDarkMode(Activity activity, boolean darkModeEnable) {
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(
                    layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // 开启miui6状态栏字体颜色模式
            extraFlagField.invoke(activity.getWindow(), darkModeEnable ? darkModeFlag : 0,
                    darkModeFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setMIUI6Translucent(Activity activity, boolean translucentStatusEnable) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams localLayoutParams = window.getAttributes();
        int visibleFlag = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (translucentStatusEnable) {
            localLayoutParams.flags |= visibleFlag;
        } else {
            localLayoutParams.flags &= ~visibleFlag;
        }
        window.setAttributes(localLayoutParams);
    }

    /**
     * 设置status bar的背景颜色
     *
     * @param activity
     * @param colorResId
     */
    public static void setStatusBarColor(Activity activity, int colorResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(
                    activity.getResources().getColor(colorResId)
            );
        }
    }

    /**
     *
     * @param activity
     * @param translucentStatusEnable
     * @param darkModeEnable          true 表示 status bar 深颜色图标；
     *                                false 表示 status bar 浅颜色图标
     * @param statusBarColor          only works when {@param translucentStatusEnable} is false.
     */
    public static void setStatusColor(Activity activity, final boolean translucentStatusEnable,
                                      final boolean darkModeEnable, final int statusBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            View decorView = window.getDecorView();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            int option = translucentStatusEnable ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : 0;
            if (darkModeEnable) {
                option = option | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(option);
            window.setStatusBarColor(translucentStatusEnable ? Color.TRANSPARENT : statusBarColor);
        } else if (sIsMiui6Later) {
            setMIUI6Translucent(activity, translucentStatusEnable);
            setMIUI6StatusBarDarkMode(activity, darkModeEnable);
        } else if (sIsColorOS_3) {
            // ColorOS status bar icon mode flags
            int flag = darkModeEnable ? 0x0010 : 0x00190000;
            Window window = activity.getWindow();
            View decorView = window.getDecorView();

            int option = translucentStatusEnable ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : 0;
            decorView.setSystemUiVisibility(option | flag);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(translucentStatusEnable ? Color.TRANSPARENT : statusBarColor);
        } else if (sIsFlyme4Later) {
            darModeForFlyme4(activity, darkModeEnable);
            if (translucentStatusEnable) {
                setTranslucentStatusBar(activity);
            }
        } else {
            if (translucentStatusEnable) {
                setTranslucentStatusBar(activity);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().setStatusBarColor(
                        translucentStatusEnable ? Color.TRANSPARENT : statusBarColor);
            }
        }
    }

    public static void setSystemUiVisibility(Activity activity, int visibility) {
        Log.d(TAG, "setSystemUiVisibility : " + visibility);
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(visibility);
    }

    public static void setTranslucentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            View decor = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decor.setSystemUiVisibility(option);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    // status bar mode
    public static final int FLAG_WINDOW_TRANSLUCENT_STATUS_NONE = 0;
    public static final int FLAG_WINDOW_TRANSLUCENT_STATUS_LIGHT = 1;
    public static final int FLAG_WINDOW_TRANSLUCENT_STATUS_DARK = 2;

    public static void setTranslucentStatusMode(Activity activity, int mode) {
        setStatusColor(activity, true,
                FLAG_WINDOW_TRANSLUCENT_STATUS_LIGHT == mode, Color.TRANSPARENT);
    }
}
