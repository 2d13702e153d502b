/*
 * Measures the screen notch (display cutout) as a {width, height} pixel pair. On API 28 and above,
 * the size comes from the first DisplayCutout bounding rect of the current activity's window
 * insets. On older devices, the brand is matched from Build.BRAND, a brand-specific detector
 * confirms a notch, and the matching size helper supplies the dimensions. Detection uses
 * reflection on vendor classes, a package-manager feature or a system property. Every path that
 * finds no notch, or fails, returns {0, 0}.
 */
package com.android.thinkive.framework.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemProperties;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.View;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.util.logger.Logger;

import java.lang.reflect.Method;
import java.util.List;

public final class NotchScreenUtil {

    public static final int DEVICE_BRAND_OPPO = 0x01;
    public static final int DEVICE_BRAND_HUAWEI = 0x02;
    public static final int DEVICE_BRAND_VIVO = 0x03;
    public static final int DEVICE_BRAND_XIAOMI = 0x04;

    /**
     * Feature flags passed to the vendor isFeatureSupport method. Only the notch flag is used, in
     * hasNotchInScreenAtVivo.
     */
    public static final int ROUNDED_IN_SCREEN_VOIO = 0x00000008;   // 圆角屏
    public static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;     // 刘海屏


    /**
     * TypedValue.applyDimension multiplies dp by the display density, and the int cast truncates.
     * For example, 32 dp at density 2.75 gives 88.0, which becomes 88.
     */
    private static int dp2px(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * 获取设备品牌
     */
    @SuppressLint("DefaultLocale")
    public static int getDeviceBrand() {
        // The brand is trimmed and upper-cased before substring checks, and the first matching
        // check wins. Unmatched brands return 0x00, which no size branch in
        // getNotchDimensionPixelSize accepts.
        String deviceBrand = Build.BRAND.trim().toUpperCase();
        if (deviceBrand.contains("HUAWEI")) {
            Logger.d("device brand", "HUAWEI");
            return DEVICE_BRAND_HUAWEI;
        }
        if (deviceBrand.contains("OPPO")) {
            Logger.d("device brand", "OPPO");
            return DEVICE_BRAND_OPPO;
        }
        if (deviceBrand.contains("VIVO")) {
            Logger.d("device brand", "VIVO");
            return DEVICE_BRAND_VIVO;
        }
        if (deviceBrand.contains("XIAOMI") || deviceBrand.contains("Xiaomi")) {
            return DEVICE_BRAND_XIAOMI;
        }
        return 0x00;
    }

    /**
     * 获取刘海屏的尺寸
     */
    public static int[] getNotchDimensionPixelSize(Context context) {
        // On API 28 and above, the platform cutout is the only source used. Vendor checks run only
        // on older SDKs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Needs a current activity whose decor view is attached. Missing insets, no cutout or
            // an empty rect list all give {0, 0}.
            Activity curActivity = JalvirexInitializer.getInstance().getCurActivity();
            View rootView = curActivity.getWindow().getDecorView();
            if (rootView != null && rootView.getRootWindowInsets() != null) {
                DisplayCutout displayCutout = rootView.getRootWindowInsets().getDisplayCutout();
                if (displayCutout == null) {
                    // 无刘海屏
                    return new int[]{0, 0};
                }
                List<Rect> cutoutRect = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    cutoutRect = displayCutout.getBoundingRects();
                }
                if (cutoutRect == null || cutoutRect.size() == 0) {
                    // 无刘海屏
                    return new int[]{0, 0};
                }
                // Only the first bounding rect is measured. A rect from (400,0) to (680,90) gives
                // {280, 90}.
                Rect cutout = cutoutRect.get(0);
                return new int[]{cutout.right - cutout.left, cutout.bottom - cutout.top};
            }
            return new int[]{0, 0};
        }
        // Each branch requires both a brand match and that brand's detector to confirm a notch. A
        // brand whose detector returns false falls through to {0, 0}.
        if (DEVICE_BRAND_HUAWEI == getDeviceBrand() &&
                hasNotchInScreenAtHuawei(context)) {
            return getNotchSizeAtHuawei(context);
        } else if (DEVICE_BRAND_XIAOMI == getDeviceBrand() &&
                hasNotchInScreenAtXaomi()) {
            return getNotchSizeAtXiaomi(context);
        } else if (DEVICE_BRAND_OPPO == getDeviceBrand() &&
                hasNotchInScreenAtOppo(context)) {
            return getNotchSizeAtOppo();
        } else if (DEVICE_BRAND_VIVO == getDeviceBrand() &&
                hasNotchInScreenAtVivo(context)) {
            return getNotchSizeAtVivo(context);
        }
        // 无刘海屏
        return new int[]{0, 0};
    }

    /**
     * 华为刘海屏
     * result[0]--刘海的宽度
     * result[1]--刘海的高度
     */
    public static int[] getNotchSizeAtHuawei(Context context) {
        // The helper is loaded by name through the context's class loader and invoked statically.
        // The return inside finally makes every failure, as well as any throw from the catch
        // blocks, yield the default {0, 0}.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("getNotchSize");

            ret = (int[]) get.invoke(hwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Logger.e("test", "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Logger.e("test", "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Logger.e("test", "getNotchSize Exception");
        } finally {
            return ret;
        }
    }

    /**
     * OPPO刘海屏
     * result[0]--刘海的宽度
     * result[1]--刘海的高度
     */
    public static int[] getNotchSizeAtOppo() {
        int[] ret = new int[]{0, 0};
        // Fixed height of 80 pixels with width 0. Nothing is measured from the device.
        ret[1] = 80;
        return ret;
    }

    /**
     * VIVO刘海屏
     * result[0]--刘海的宽度
     * result[1]--刘海的高度
     */
    public static int[] getNotchSizeAtVivo(Context context) {
        int[] ret = new int[]{0, 0};
        // Fixed 32 dp height converted to pixels with dp2px. At density 3.0 this gives 96; width
        // stays 0.
        ret[1] = dp2px(context, 32);
        return ret;
    }

    /**
     * 小米刘海屏
     * result[0]--刘海的宽度
     * result[1]--刘海的高度
     */
    public static int[] getNotchSizeAtXiaomi(Context context) {
        int[] ret = new int[]{0, 0};
        // Uses the system status bar height resource as the notch height. If the identifier lookup
        // returns 0, the height stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            ret[1] = context.getResources().getDimensionPixelSize(resourceId);
        }
        return ret;
    }

    /**
     * 检测是否是华为刘海屏
     */
    public static boolean hasNotchInScreenAtHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            // Invoked as a static method; any lookup or invocation failure is logged and leaves
            // false.
            ret = (boolean) get.invoke(hwNotchSizeUtil);
            Logger.d("NotchScreenUtil", "this Huawei device has notch in screen？" + ret);
        } catch (ClassNotFoundException e) {
            Logger.e("NotchScreenUtil", "hasNotchInScreen ClassNotFoundException", e);
        } catch (NoSuchMethodException e) {
            Logger.e("NotchScreenUtil", "hasNotchInScreen NoSuchMethodException", e);
        } catch (Exception e) {
            Logger.e("NotchScreenUtil", "hasNotchInScreen Exception", e);
        }
        return ret;
    }

    /**
     * 检测是否是OPPO刘海屏
     */
    public static boolean hasNotchInScreenAtOppo(Context context) {
        // Presence of this package-manager system feature is treated as having a notch.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 检测是否是VIVO刘海屏
     */
    public static boolean hasNotchInScreenAtVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("com.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            // Queries the vendor feature class with the notch flag. Missing classes or methods are
            // logged and give false.
            ret = (boolean) get.invoke(ftFeature, NOTCH_IN_SCREEN_VOIO);
            Logger.d("NotchScreenUtil", "this VIVO device has notch in screen？" + ret);
        } catch (ClassNotFoundException e) {
            Logger.e("NotchScreenUtil", "hasNotchInScreen ClassNotFoundException", e);
        } catch (NoSuchMethodException e) {
            Logger.e("NotchScreenUtil", "hasNotchInScreen NoSuchMethodException", e);
        } catch (Exception e) {
            Logger.e("NotchScreenUtil", "hasNotchInScreen Exception", e);
        }
        return ret;
    }

    /**
     * 检测是否是小米刘海屏
     */
    public static boolean hasNotchInScreenAtXaomi() {
        // Reads the system property with a default of 0, so a notch is reported only when the
        // property is exactly 1.
        return SystemProperties.getInt("ro.miui.notch", 0) == 1;
    }
}
