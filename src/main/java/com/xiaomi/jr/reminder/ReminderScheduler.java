package com.xiaomi.jr.reminder;

import com.xiaomi.jr.common.utils.MifiLog;

import org.aspectj.lang.JoinPoint;

/**
 * Bodies of the reminder calls that the reminder aspects wrap.
 */
public class ReminderScheduler {

    /**
     * Bodies one and two log at debug level, and three at warning level. The join point is not
     * read.
     */
    static final void taskOneBody(ReminderScheduler scheduler, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void taskTwoBody(ReminderScheduler scheduler, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void taskThreeBody(ReminderScheduler scheduler, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }

    /**
     * Whether a reminder at this time (ms) is still ahead.
     */
    static final boolean resultTaskBody(ReminderScheduler scheduler, long startTime, JoinPoint joinPoint) {
        // Strictly later than now, so a reminder set for this very millisecond counts as passed.
        return startTime > System.currentTimeMillis();
    }
}
