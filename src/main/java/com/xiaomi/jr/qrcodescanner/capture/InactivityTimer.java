package com.xiaomi.jr.qrcodescanner.capture;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scanner after five idle minutes, so the camera isn't left running.
 */
public final class InactivityTimer {
    /**
     * 5 × 60 × 1000 = 300,000 ms.
     */
    static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finisher;

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        // One runnable instance, so removeCallbacks can find the pending finish.
        this.finisher = activity::finish;
        // The countdown starts as soon as the timer is made.
        onActivity();
    }

    public void onActivity() {
        // Removing first keeps at most one pending finish. Each activity restarts the full five
        // minutes.
        handler.removeCallbacks(finisher);
        handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        // The posted runnable holds the activity until it runs or is removed here.
        handler.removeCallbacks(finisher);
    }
}
