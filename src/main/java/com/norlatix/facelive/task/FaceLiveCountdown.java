/*
 * Keeps one shared one-shot timer that calls the most recently supplied callback once the
 * requested number of seconds has elapsed. start sets the callback and starts the timer, and stop
 * cancels and drops it so the next start builds a new one with a new duration.
 */
package com.norlatix.facelive.task;

import android.os.CountDownTimer;

import com.norlatix.facelive.ui2.FaceActionCallback;

public class FaceLiveCountdown extends CountDownTimer {
    private static final int TICK_MS = 1000;
    /**
     * Shared by all callers, so only one countdown exists at a time.
     */
    private static FaceLiveCountdown sInstance;
    private static FaceActionCallback sFaceActionCallback;

    private FaceLiveCountdown(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public static void start(int timeInSeconds, FaceActionCallback faceActionCallback) {
        FaceLiveCountdown.sFaceActionCallback = faceActionCallback;

        // An existing instance is reused, so start(5, a) followed by start(10, b) restarts the
        // 5-second count and fires b.
        if (sInstance == null) {
            // Seconds become milliseconds with int math, e.g. 30 gives 30000 ms, ticking once per
            // second.
            sInstance = new FaceLiveCountdown(timeInSeconds * TICK_MS, TICK_MS);
        }
        sInstance.start();
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        // Reads the static field when the timer fires, so it runs whichever callback the latest
        // start stored.
        sFaceActionCallback.execute();
    }


    /**
     * 取消计时器
     */
    public static void stop() {
        if (sInstance != null) {
            sInstance.cancel();
            sInstance = null;
        }
    }

}
