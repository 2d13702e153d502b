/*
 * Lets an Activity on P or later lay its window into the short-edge display cutout area.
 * enableNotchScreen hides the title, then setShortEdgesCutoutMode writes the
 * layoutInDisplayCutoutMode field of the window's current LayoutParams through reflection, and the
 * changed params are applied back to the window.
 */
package com.norlatix.common.util;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import com.xiaomi.jr.common.utils.ReflectUtils;

/**
 * Utilities for notch (display cutout) screens.
 */
public class NotchUtils {

    private static final String TAG = "NotchUtils";

    /**
     * API level from which the display cutout mode is set.
     */
    private static final int SDK_NOTCH_VERSION = 28;
    /**
     * Value of LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, set through reflection.
     */
    private static final int FLAG_SHORT_EDGES = 1;

    private NotchUtils() {
        // prevent create instance directly
    }

    private static WindowManager.LayoutParams setShortEdgesCutoutMode(
            @NonNull Activity activity) {
        // Edits the LayoutParams object the window returns; it only takes effect once
        // setAttributes is called with it.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        Field layoutInDisplayCutoutModeField = ReflectUtils.getField(WindowManager.LayoutParams.class,
                "layoutInDisplayCutoutMode");
        // Returns null instead of throwing when the field cannot be found or written, and
        // enableNotchScreen then leaves the window unchanged.
        if (layoutInDisplayCutoutModeField == null) {
            Log.d(TAG, "do not contain layoutInDisplayCutoutMode field");
            return null;
        }
        try {
            layoutInDisplayCutoutModeField.setInt(lp, FLAG_SHORT_EDGES);
        } catch (IllegalAccessException e) {
            Log.d(TAG, "set LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES error", e);
            return null;
        }
        return lp;
    }

    public static void enableNotchScreen(@NonNull Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        // Android requires window features to be requested before content is added, so this must
        // run before setContentView.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = setShortEdgesCutoutMode(activity);
        if (lp == null) {
            Log.d(TAG, "lp is null");
            return;
        }
        activity.getWindow().setAttributes(lp);
    }

}
