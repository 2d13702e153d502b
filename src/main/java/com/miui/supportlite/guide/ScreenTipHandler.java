/*
 * Chooses between an inner and an outer guide overlay each time an activity is created or its
 * window size changes. showTip removes any current overlay, then tries the inner tip, shown only
 * for registered classes on a screen that is not small. If that is not shown, the outer tip
 * appears for any activity on a small screen outside a full-screen window. At most one overlay
 * remains after each call.
 */
package com.miui.supportlite.guide;

import android.app.Activity;

import com.miui.supportlite.R;
import com.miui.supportlite.window.GuideTipListener;
import com.miui.supportlite.window.WindowChangeAspect;
import com.xiaomi.jr.common.utils.MiuiSplitScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Show different tips when the device has different window size.
 */
public class ScreenTipHandler implements GuideTipListener {
    /**
     * Static and shared; only the inner tip depends on it, matched by exact class.
     */
    private static List<Class<? extends Activity>> innerTipActivities =
            new ArrayList<>();

    public static void registerActivity(Class<? extends Activity> cls) {
        innerTipActivities.add(cls);
    }

    /**
     * True only on a multi-display device when the activity's screen is not small.
     */
    public static boolean isInnerScreenTipAllowed(Activity activity) {
        return MiuiSplitScreenUtils.isMultiDisplay()
                && !MiuiSplitScreenUtils.isSmallScreen(activity);
    }

    /** Whether a screen gets the outer tip: a small screen, not in a full-screen window. */
    public static boolean shouldShowTip(Activity activity) {
        return MiuiSplitScreenUtils.isSmallScreen(activity)
                && !MiuiSplitScreenUtils.isFullScreenWindow(activity);
    }

    /**
     * Returns whether the inner tip was added, so showTip can skip the outer one.
     */
    private boolean showInnerScreenTip(Activity activity) {
        final boolean showInnerTip = innerTipActivities.contains(activity.getClass())
                && !MiuiSplitScreenUtils.isSmallScreen(activity);
        WindowChangeAspect.debug("showInnerScreenTip=" + showInnerTip);
        if (showInnerTip) {
            GuideTipViews.addTipView(activity, R.drawable.user_guide_inner_tip);
            return true;
        }
        return false;
    }

    /**
     * Unlike the inner tip, this does not check the registered list.
     */
    private void showOuterScreenTip(Activity activity) {
        final boolean showOuterTip =
                MiuiSplitScreenUtils.isSmallScreen(activity) &&
                        !MiuiSplitScreenUtils.isFullScreenWindow(activity);

        WindowChangeAspect.debug("showOuterScreenTip=" + showOuterTip);
        if (showOuterTip) {
            GuideTipViews.addTipView(activity, R.drawable.user_guide_outer_tip);
        }
    }

    /**
     * Example: a registered activity on a small, non-full-screen window fails the inner check and
     * gets the outer tip; an unregistered activity on a large screen gets neither.
     */
    private void showTip(Activity activity) {
        GuideTipViews.removeTipView(activity);
        if (!showInnerScreenTip(activity)) {
            showOuterScreenTip(activity);
        }
    }

    @Override
    public void onWindowSizeChanged(Activity activity) {
        showTip(activity);
    }

    @Override
    public void onActivityCreated(Activity activity) {
        showTip(activity);
    }

}
