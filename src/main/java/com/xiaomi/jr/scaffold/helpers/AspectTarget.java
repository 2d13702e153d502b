package com.xiaomi.jr.scaffold.helpers;

import com.xiaomi.jr.common.utils.MifiLog;

import org.aspectj.lang.JoinPoint;

/**
 * Holds the body of the log call that NativeTask runs.
 */
public class AspectTarget {

    /**
     * Logs at debug level.
     */
    static final void invoke_aroundBody0(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }
}
