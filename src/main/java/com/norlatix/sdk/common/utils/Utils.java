package com.norlatix.sdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Small helpers of the payment SDK's screens.
 */
public final class Utils {
    private Utils() {
    }

    /** An amount in cents as yuan with two decimals, e.g. 1234 gives "12.34". */
    public static String getFullPrice(long cents) {
        // The amount goes through BigDecimal rather than floating point, so there is no rounding
        // error; -5 gives "-0.05".
        return BigDecimal.valueOf(cents).movePointLeft(2).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** An amount in cents (which may have a fraction) as yuan with two decimals. */
    public static String getFullPrice(double cents) {
        // valueOf takes the double's decimal form, so 1234.5 gives 12.345, rounded half up to
        // "12.35".
        return BigDecimal.valueOf(cents).movePointLeft(2).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static boolean isNightMode(Context context) {
        // Masks out the other uiMode bits so that only the night bits are compared.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isAppExist(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void showToast(Context context, String message) {
        // The application context keeps the toast from holding on to the caller's screen.
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /** Joins a base URL and a path with exactly one slash between them. */
    public static String joinUrl(String base, String path) {
        // "a/" + "/b" and "a" + "b" both give "a/b". A null base or path throws.
        if (base.endsWith("/") && path.startsWith("/")) {
            return base + path.substring(1);
        }
        if (!base.endsWith("/") && !path.startsWith("/")) {
            return base + "/" + path;
        }
        return base + path;
    }

    public static void ensureOnMainThread() {
        // A thread with no Looper also fails this check, as myLooper() is then null.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("must run on the main thread");
        }
    }
}
