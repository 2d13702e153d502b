/*
 * Throttles clicks with one shared timestamp, treating a call that comes within the interval after
 * the last accepted click as rapid. It also finds a view by id and falls back to the activity's
 * content view when the id is absent.
 */
package com.xiaomi.jr.common.utils;

import android.app.Activity;
import android.view.View;

public class ViewUtils {
    public static final int CLICK_INTERVAL_MS = 300;
    public static final String TAG = "ViewUtils";

    /**
     * Time of the last accepted click in epoch milliseconds, shared by every caller and every
     * interval; it starts at zero, so a first call with a normal interval is accepted.
     */
    private static long lastClickTime;

    public static boolean isRapidClick() {
        return isRapidClick(300);
    }

    public static boolean isRapidClick(long durationMS) {
        // A zero or negative interval reports every click as rapid and leaves the timestamp
        // unchanged.
        if (durationMS <= 0) {
            return true;
        }
        long currentMS = System.currentTimeMillis();
        long elapsedMS = currentMS - lastClickTime;
        // Example with 300 ms: last accepted at 1000, now 1200 gives 200, rapid; now 1400 gives
        // 400, accepted. A zero or negative gap, as after a clock change, is accepted.
        if (elapsedMS > 0 && elapsedMS < durationMS) {
            return true;
        }
        // Only accepted clicks move the timestamp, so a run of rapid taps does not extend the
        // wait.
        lastClickTime = currentMS;
        return false;
    }

    public static View findViewOrContent(Activity activity, int viewId) {
        if (activity == null) {
            return null;
        }
        View targetView = activity.findViewById(viewId);
        return targetView != null ? targetView : activity.findViewById(android.R.id.content);
    }
}
