package com.miui.supportlite.invoke;

import com.xiaomi.jr.common.utils.MifiLog;

import org.aspectj.lang.JoinPoint;

/**
 * Holds the body of the log call that AspectInvoker runs.
 */
public class InvokeTarget {

    /**
     * Debug-level log; the join point is not read.
     */
    static final void aroundBody(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }
}
