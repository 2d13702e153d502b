/*
 * Click listener that passes a click on to onThrottledClick only when more than 500 ms have passed
 * since the last accepted click, and routes quicker clicks to onFastClick. Analytics tracking runs
 * for every click.
 */
package com.norlatix.wallet.click;

import android.view.View;

import com.norlatix.common.util.WalletLogger;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 防抖点击事件监听器
 */
public abstract class ThrottledClickListener implements View.OnClickListener {

    private static final String TAG = "SimpleClickListener";
    private static final long MIN_CLICK_INTERVAL = 500;

    /**
     * Starts at 0, so the first click always passes; only accepted clicks update it.
     */
    private long lastClickTime;

    /**
     * 处理点击事件
     */
    @Override
    @SensorsDataInstrumented
    public final void onClick(View v) {
        // Strictly greater: after an accepted click at t=1000, a click at 1400 (400 ms) and one at
        // 1500 (exactly 500 ms) are both fast, and one at 1501 is accepted. Rejected clicks do not
        // move the window.
        if (System.currentTimeMillis() - lastClickTime > MIN_CLICK_INTERVAL) {
            lastClickTime = System.currentTimeMillis();
            onThrottledClick(v);
        } else {
            onFastClick(v);
        }

        // Tracking runs after either branch, so fast clicks are recorded too.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * No-op by default; subclasses override this to react to accepted clicks.
     */
    protected void onThrottledClick(View v) {

    }

    protected void onFastClick(View v) {
        WalletLogger.debug(TAG, "fast click");
    }

}
