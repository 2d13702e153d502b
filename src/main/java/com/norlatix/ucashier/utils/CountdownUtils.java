package com.norlatix.ucashier.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

/**
 * The cashier's single order countdown, in seconds, ticking once a second on the main thread.
 * The time left reaches the callback as "mm:ss".
 */
public final class CountdownUtils {
    /**
     * Main looper, so every callback runs on the main thread.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Static state: one countdown per process; start replaces the callback without telling the old
     * one.
     */
    private static CountdownCallback callback;
    private static long remaining;
    private static boolean counting;

    private static final Runnable TICK = new Runnable() {
        @Override
        public void run() {
            if (callback == null) {
                return;
            }
            // Zero ends without a tick: start(3) shows "00:03", "00:02", "00:01", then ends a
            // second later; start(0) ends at once.
            if (remaining <= 0) {
                counting = false;
                callback.onCountdownEnd();
                return;
            }
            callback.onCountdownTick(format(remaining));
            remaining--;
            HANDLER.postDelayed(this, 1000L);
        }
    };

    public interface CountdownCallback {
        void onStart();

        void onCountdownTick(String leftTime);

        void onCountdownEnd();

        void onCountdownCancel();
    }

    private CountdownUtils() {
    }

    public static void start(long seconds, CountdownCallback countdownCallback) {
        // Drops a pending tick so two chains never run together.
        HANDLER.removeCallbacks(TICK);
        callback = countdownCallback;
        remaining = seconds;
        counting = true;
        callback.onStart();
        // The first tick runs inside start, before it returns.
        TICK.run();
    }

    public static boolean isCounting() {
        return counting;
    }

    /**
     * Cancels a running countdown and tells the callback.
     */
    public static void stop() {
        HANDLER.removeCallbacks(TICK);
        // Only a countdown still running is reported as cancelled; after it ended or paused,
        // nothing is called.
        if (counting && callback != null) {
            counting = false;
            callback.onCountdownCancel();
        }
        counting = false;
    }

    /**
     * Stops the ticks; the countdown is no longer counting.
     */
    public static void pause() {
        HANDLER.removeCallbacks(TICK);
        // Remaining time and callback are kept.
        counting = false;
    }

    /**
     * Stops the ticks and drops the callback.
     */
    public static void release() {
        HANDLER.removeCallbacks(TICK);
        counting = false;
        callback = null;
    }

    static String format(long seconds) {
        // 125 gives "02:05"; minutes are not capped, so 3600 gives "60:00". Locale.US keeps ASCII
        // digits.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
