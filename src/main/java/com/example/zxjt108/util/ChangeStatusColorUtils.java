package com.example.zxjt108.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Colours the status bar of the video screens.
 */
public class ChangeStatusColorUtils {
    public static void setStatusBar(Activity activity, int color) {
        // The status bar colour shows only with system bar backgrounds drawn and translucent
        // status cleared.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().setStatusBarColor(color);
    }
}
