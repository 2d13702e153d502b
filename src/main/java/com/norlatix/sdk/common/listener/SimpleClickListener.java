/*
 * Splits clicks by timing: a click more than half a second after the last accepted one goes to
 * doClick, an earlier one goes to doFastClick, and every click is reported to the analytics helper
 * either way.
 */
package com.norlatix.sdk.common.listener;

import android.util.Log;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * Description OnClickListener简单封装，添加了防止双击处理
 */
public abstract class SimpleClickListener implements View.OnClickListener {

    private final static String TAG = "SimpleClickListener";

    private static final long FAST_CLICK_THRESHOLD = 500L;
    private long mLastClickTime;

    @Override
    @SensorsDataInstrumented
    public final void onClick(View view) {
        // mLastClickTime starts at zero, so the first click passes; only accepted clicks reset it,
        // e.g. accepted at 1000 ms, then 1300 is fast (300 is not over 500) and 1600 is accepted;
        // exactly 500 counts as fast.
        if (System.currentTimeMillis() - mLastClickTime > FAST_CLICK_THRESHOLD) {
            mLastClickTime = System.currentTimeMillis();
            doClick(view);
        } else {
            doFastClick(view);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    protected void doClick(View view) {
    }

    protected void doFastClick(View view) {
        Log.d(TAG, "fast click");
    }
}
