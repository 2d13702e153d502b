package com.miui.supportlite.c.b.menu;

import com.xiaomi.jr.common.utils.MifiLog;

import org.aspectj.lang.JoinPoint;

/**
 * Holds the body of the floating menu's error log call that FloatingMenuInvoker runs.
 */
public class FloatingMenuTarget {

    /**
     * Error-level log with the throwable attached; the join point is not read.
     */
    static final void aroundBody(FloatingMenuTarget target, String message, Throwable t, String[] options, JoinPoint joinPoint) {
        MifiLog.e(message, t, options);
    }
}
