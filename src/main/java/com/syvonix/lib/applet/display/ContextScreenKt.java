/*
 * Screen and context helpers for the applet runtime. Most of them read orientation, pixel size,
 * density and status bar height from a Context's resources. The float variants replace the screen
 * size with the configured float window size when the runtime's UI config turns float mode on.
 * Other helpers check the manifest's requested permissions, compare launch-mode integer resources,
 * apply activity transitions and post toasts to the UI thread. Every method is static and keeps no
 * state, but the float helpers read the global runtime config on each call.
 */
package com.syvonix.lib.applet.display;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.main.AppletRuntime;
import com.syvonix.lib.applet.main.FinAppHomeActivity;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import org.jetbrains.annotations.NotNull;

// Context/屏幕尺寸 等实现
public final class ContextScreenKt {
    
    public static final int screenOrientation(@NotNull()
    android.content.Context context) {
        // Inside the applet host activity, the orientation comes from its applet container rather
        // than from the resource configuration.
        if (context instanceof FinAppHomeActivity) {
            return ((FinAppHomeActivity) context).getFinAppletContainer()
                    .getScreenOrientation();
        }
        // Outside that activity the resource configuration is read, and a null Resources or
        // Configuration falls through to portrait.
        Resources resources = context.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null) {
                return configuration.orientation;
            }
        }
        // 默认竖屏
        return Configuration.ORIENTATION_PORTRAIT;
    }
    
    public static final int screenWidth(@NotNull()
    android.content.Context context) {
        Resources resources = context.getResources();
        // Display metrics follow the current configuration, so the width and height swap when the
        // device rotates.
        return resources.getDisplayMetrics().widthPixels;
    }
    
    public static final int screenHeight(@NotNull()
    android.content.Context context) {
        Resources resources = context.getResources();
        return resources.getDisplayMetrics().heightPixels;
    }
    
    public static final int floatScreenWidth(@NotNull()
    android.content.Context context) {
        // The configured float window width is used only when a float window config exists and its
        // floatMode flag is set; otherwise the full display width from screenWidth is returned.
        FinAppConfig.UIConfig uiConfig = AppletRuntime.Companion.getFinAppConfig().getUiConfig();
        FinAppConfig.UIConfig.FloatWindowConfig floatWindowConfig;
        if (uiConfig != null) {
            floatWindowConfig = uiConfig.getFloatWindowConfig();
        } else {
            floatWindowConfig = null;
        }
        return floatWindowConfig != null && floatWindowConfig.floatMode ? floatWindowConfig.width
                : screenWidth(context);
    }
    
    public static final int floatScreenHeight(@NotNull()
    android.content.Context context) {
        // Same rule as floatScreenWidth, but it picks the configured float height or falls back to
        // screenHeight.
        FinAppConfig.UIConfig uiConfig = AppletRuntime.Companion.getFinAppConfig().getUiConfig();
        FinAppConfig.UIConfig.FloatWindowConfig floatWindowConfig;
        if (uiConfig != null) {
            floatWindowConfig = uiConfig.getFloatWindowConfig();
        } else {
            floatWindowConfig = null;
        }
        return floatWindowConfig != null && floatWindowConfig.floatMode ? floatWindowConfig.height
                : screenHeight(context);
    }
    
    public static final float density(@NotNull()
    android.content.Context context) {
        Resources resources = context.getResources();
        return resources.getDisplayMetrics().density;
    }
    
    public static final int dp2pixels(@NotNull()
    android.content.Context context, @NotNull()
    java.lang.Number dp) {
        Resources resources = context.getResources();
        // Scales dp by density and truncates toward zero, so density 2.75 and 10 dp give 27.5,
        // returned as 27.
        return (int) (resources.getDisplayMetrics().density * dp.floatValue());
    }
    
    //  判断是否是全面屏设备
    public static final boolean isFullScreenDevice(@NotNull()
    android.content.Context context) {
        // Devices below Lollipop are reported as not full screen, and the display is never queried
        // for them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        Object systemService = context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager manager = systemService instanceof WindowManager ? (WindowManager) systemService : null;
        if (manager != null) {
            Display defaultDisplay = manager.getDefaultDisplay();
            if (defaultDisplay != null) {
                Point point = new Point();
                // The real size includes system decorations, unlike the display metrics used by
                // screenWidth.
                defaultDisplay.getRealSize(point);
                float longSide = point.x;
                float shortSide = point.y;
                // A zero dimension is rejected before dividing, and the swap orders the sides so
                // the ratio is at least 1 in either orientation.
                if (longSide >= 1F && shortSide >= 1F) {
                    if (longSide < shortSide) {
                        float tmp = shortSide;
                        shortSide = longSide;
                        longSide = tmp;
                    }
                    // 长边与短边之比不小于 2 视为全面屏
                    if (longSide / shortSide >= 2.0F) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    //  获取状态栏高度
    public static final int getStatusBarHeightInPixel(@NotNull()
    android.content.Context context) {
        // Looks up the platform dimension by name at runtime; a missing resource yields identifier
        // 0, and the method then returns 0 pixels.
        int identifier = context.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (identifier > 0) {
            return context.getResources().getDimensionPixelSize(identifier);
        }
        return 0;
    }
    
    //  判断权限是否已在清单中声明
    public static final boolean isPermissionDeclared(@NotNull()
    android.content.Context context, @NotNull()
    java.lang.String permission) {
        try {
            // GET_PERMISSIONS fills requestedPermissions from the manifest's uses-permission
            // entries; the array is null when nothing is requested, which gives false.
            String[] requestedPermissions = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (requestedPermissions != null) {
                return ArraysKt.contains(requestedPermissions, permission);
            }
            return false;
        } catch (Throwable throwable) {
            // Any failure, including the checked NameNotFoundException, is rethrown unchanged
            // through sneakyThrow instead of being wrapped.
            throw sneakyThrow(throwable);
        }
    }
    
    //  判断小程序是否以单实例模式启动
    public static final boolean isFinAppletLaunchModeSingleInstance(@NotNull()
    android.content.Context context) {
        Resources resources = context.getResources();
        // True only when the configured launch mode integer equals the single-instance integer
        // resource.
        return resources.getInteger(com.syvonix.lib.applet.R.integer.fin_applet_launch_mode)
                == resources.getInteger(com.syvonix.lib.applet.R.integer.fin_applet_launch_mode_single_instance);
    }
    
    public static final void overridePendingTransition(@NotNull()
    android.content.Context context, int enterAnim, int exitAnim) {
        // Only an Activity can override its transition, so any other context makes this a no-op.
        Activity activity = context instanceof Activity
                ? (Activity) context : null;
        if (activity != null) {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }
    
    public static final void toastOnUiThreadRes(@NotNull()
    android.content.Context context, @androidx.annotation.StringRes()
    final int message) {
        // The toast call is deferred into a callback passed to AnkoAsync.runOnUiThread, which
        // supplies the Context receiver; the resource id is captured as a final int.
        AnkoAsync.runOnUiThread(context, new Function1<Context, Unit>() {
            @Override
            public Unit invoke(Context receiver) {
                ToastUtils.toast(receiver, message);
                return Unit.INSTANCE;
            }
        });
    }
    
    public static final void toastOnUiThread(@NotNull()
    android.content.Context context, @NotNull()
    final java.lang.CharSequence message) {
        // Same as toastOnUiThreadRes, but it captures a CharSequence instead of a string resource
        // id.
        AnkoAsync.runOnUiThread(context, new Function1<Context, Unit>() {
            @Override
            public Unit invoke(Context receiver) {
                ToastUtils.toast(receiver, message);
                return Unit.INSTANCE;
            }
        });
    }
    
    public static final int floatScreenHeightFor(@NotNull()
    android.content.Context context, @NotNull()
    android.util.DisplayMetrics displayMetrics) {
        // Same float-mode rule as floatScreenHeight, but the fallback height comes from the
        // caller's DisplayMetrics instead of the context's resources.
        FinAppConfig.UIConfig uiConfig = AppletRuntime.Companion.getFinAppConfig().getUiConfig();
        FinAppConfig.UIConfig.FloatWindowConfig floatWindowConfig;
        if (uiConfig != null) {
            floatWindowConfig = uiConfig.getFloatWindowConfig();
        } else {
            floatWindowConfig = null;
        }
        return floatWindowConfig != null && floatWindowConfig.floatMode ? floatWindowConfig.height
                : displayMetrics.heightPixels;
    }
    
    public static final int floatScreenWidthFor(@NotNull()
    android.content.Context context, @NotNull()
    android.util.DisplayMetrics displayMetrics) {
        // Width counterpart of floatScreenHeightFor, falling back to the supplied metrics'
        // widthPixels.
        FinAppConfig.UIConfig uiConfig = AppletRuntime.Companion.getFinAppConfig().getUiConfig();
        FinAppConfig.UIConfig.FloatWindowConfig floatWindowConfig;
        if (uiConfig != null) {
            floatWindowConfig = uiConfig.getFloatWindowConfig();
        } else {
            floatWindowConfig = null;
        }
        return floatWindowConfig != null && floatWindowConfig.floatMode ? floatWindowConfig.width
                : displayMetrics.widthPixels;
    }

    // 原样抛出受检异常，无需声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as-is while the
        // compiler treats it as unchecked. The RuntimeException return type only lets callers
        // write throw sneakyThrow(...), and the method never returns normally.
        throw (T) thrown;
    }
}
