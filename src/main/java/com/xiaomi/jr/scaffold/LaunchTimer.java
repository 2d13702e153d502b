/*
 * Records app launch milestones as static uptime timestamps and reports durations between them.
 * markStart and markCreate overwrite their value on every call, while markFirstFrame and markReady
 * keep only the first one. A duration is zero when either end is unset or the end is not after the
 * start.
 */
package com.xiaomi.jr.scaffold;

import android.os.SystemClock;

public class LaunchTimer {
    public static final String LOG_TAG = "AppLaunchLog";

    private static long createTime;
    private static long firstFrameTime;
    private static long readyTime;
    private static long startTime;

    public static void markStart() {
        startTime = now();
    }

    public static void markCreate() {
        createTime = now();
    }

    public static void markFirstFrame() {
        if (firstFrameTime == 0) {
            firstFrameTime = now();
        }
    }

    public static void markReady() {
        if (readyTime == 0) {
            readyTime = now();
        }
    }

    public static long getCreateDuration() {
        return elapsedBetween(startTime, createTime);
    }

    public static long getFirstFrameToReadyDuration() {
        return elapsedBetween(firstFrameTime, readyTime);
    }

    public static long getStartToReadyDuration() {
        return elapsedBetween(startTime, readyTime);
    }

    public static long now() {
        // uptimeMillis counts from boot and does not advance in deep sleep, so it is only useful
        // for differences.
        return SystemClock.uptimeMillis();
    }

    /**
     * For example, a start of 1000 and an end of 1450 give 450; an end of 900 gives 0; a start of
     * 0 gives 0.
     */
    private static long elapsedBetween(long start, long end) {
        if (start == 0 || end == 0) {
            return 0;
        } else {
            long diff = end - start;
            return diff > 0 ? diff : 0;
        }
    }
}
