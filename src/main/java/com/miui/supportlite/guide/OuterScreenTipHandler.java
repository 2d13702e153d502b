/*
 * Shows the outer-screen guide overlay when an activity is created and on each window size change,
 * for activity classes in a static list. Each time, it first removes any current overlay through
 * GuideTipViews. It then adds the outer tip only if the activity's exact class is registered and
 * the window is not full-screen, so a resize into full-screen leaves no tip.
 */
package com.miui.supportlite.guide;

import android.app.Activity;

import com.miui.supportlite.R;
import com.miui.supportlite.window.GuideTipListener;
import com.xiaomi.jr.common.utils.DeviceUtils2;
import com.xiaomi.jr.common.utils.MiuiSplitScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Show the outer screen tip for registered activities.
 */
public class OuterScreenTipHandler implements GuideTipListener {
    /**
     * Shared by all instances and matched by exact class, so a subclass of a registered activity
     * does not match. Registering a class twice just adds a duplicate entry.
     */
    private static List<Class<? extends Activity>> outerTipActivities =
            new ArrayList<>();

    public static void registerOuterTipActivity(Class<? extends Activity> cls) {
        outerTipActivities.add(cls);
    }

    /**
     * True only on a tablet whose activity window is not full-screen.
     */
    public static boolean isOuterScreenTipAllowed(Activity activity) {
        return DeviceUtils2.isTablet && !MiuiSplitScreenUtils.isFullScreenWindow(activity);
    }

    private void showOuterScreenTip(Activity activity) {
        final boolean showOuterTip = outerTipActivities.contains(activity.getClass()) && !MiuiSplitScreenUtils.isFullScreenWindow(activity);
        if (showOuterTip) {
            GuideTipViews.addTipView(activity, R.drawable.user_guide_outer_tip);
        }
    }

    private void showTip(Activity activity) {
        GuideTipViews.removeTipView(activity);
        showOuterScreenTip(activity);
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
