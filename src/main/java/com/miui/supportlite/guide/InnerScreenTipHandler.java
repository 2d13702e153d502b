package com.miui.supportlite.guide;

import android.app.Activity;

/**
 * Whether a screen shows the inner-screen tip (multi-display devices, screen not small).
 */
public class InnerScreenTipHandler {

    public static boolean shouldShowTip(Activity activity) {
        // Decided entirely by ScreenTipHandler; no condition is added here.
        return ScreenTipHandler.isInnerScreenTipAllowed(activity);
    }
}
