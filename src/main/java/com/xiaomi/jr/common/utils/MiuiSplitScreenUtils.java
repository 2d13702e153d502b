/*
 * Reads MIUI window-mode state from intent flags, screen configuration, a system property and
 * window metrics, and can add the floating-window flag to an intent by reflection.
 * isSplitModeEnabled combines MIUI flags read through PadUtils.getMiuiFlags with an extra check
 * that applies only when isSplitScreenFlagged holds.
 */
package com.xiaomi.jr.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.view.WindowManager;

import com.xiaomi.jr.common.os.SystemProperties2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MiuiSplitScreenUtils {
    public static final String EXTRA_SPLIT_MODE = "miui.extra.splitmode";

    public static final int FLAG_FLOATING_WINDOW = 0x00000010;
    public static final int FLAG_SPLIT_MODE = 0x00000004;
    public static final int SPLIT_MODE_FLAG = 0x00000008;
    public static final int SPLIT_MODE_FLAG_EXTRA = 0x00000008;

    public static boolean isSplitModeEnabled(Intent intent) {
        if (intent == null) {
            return false;
        }

        // Starts true, so an unflagged intent depends only on the floating-window or split-mode
        // MIUI bits. A flagged intent also needs bit 0x8 in the EXTRA_SPLIT_MODE extra; for
        // example, a flagged intent with no extra gives false even with the floating bit set.
        boolean isExtraFlagged = true;
        if (isSplitScreenFlagged(intent)) {
            isExtraFlagged = (intent.getIntExtra(EXTRA_SPLIT_MODE, 0) & SPLIT_MODE_FLAG_EXTRA) != 0;
        }
        return isExtraFlagged && ((PadUtils.getMiuiFlags(intent) & FLAG_FLOATING_WINDOW) != 0
                || (PadUtils.getMiuiFlags(intent) & FLAG_SPLIT_MODE) != 0);
    }

    private static boolean isSplitScreenFlagged(Intent intent) {
        if (intent == null) {
            return false;
        }
        // Any one of these is enough: MIUI bit 0x8, FLAG_ACTIVITY_NEW_TASK, or a normal-size
        // system screen layout. On such a screen every non-null intent counts as flagged.
        return (PadUtils.getMiuiFlags(intent) & SPLIT_MODE_FLAG) != 0
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 || isSmallScreenLayout();
    }

    public static boolean isSmallScreenLayout() {
        return (Resources.getSystem().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    public static boolean isMultiDisplay() {
        int muiltdisplayType = SystemProperties2.getInt("persist.sys.muiltdisplay_type", 0);
        return muiltdisplayType == 2;
    }

    public static boolean isFullScreenWindow(Context context) {
        // Window metrics need API 30, so below that the method returns false. The window bounds
        // must equal the Utils screen size exactly in both dimensions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Rect windowBound = windowManager.getCurrentWindowMetrics().getBounds();
            int screenWidth = Utils.getScreenWidth(context);
            int screenHeight = Utils.getScreenHeight(context);
            return windowBound.width() == screenWidth && windowBound.height() == screenHeight;
        }
        return false;
    }

    public static void addFloatingFlag(Intent intent) {
        final Class<? extends Intent> aClass = intent.getClass();
        try {
            // getMethod finds only public methods. If addMiuiFlags is absent, the error is logged
            // and the intent is left unchanged.
            final Method addFlags = aClass.getMethod("addMiuiFlags", int.class);
            addFlags.invoke(intent, FLAG_FLOATING_WINDOW);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            MifiLog.w("reflect addMiuiFlag error: " + e);
        }
    }

    public static boolean isSmallScreen(Context context) {
        int screenWidth = Utils.getScreenWidth(context);
        int screenHeight = Utils.getScreenHeight(context);
        // Uses the shorter side in pixels, so orientation does not matter; for example, 1080x2400
        // gives 1080, which is under 1200.
        return Math.min(screenWidth, screenHeight) < 1200;
    }
}
