package com.xiaomi.jr.account;

import com.xiaomi.jr.common.utils.MifiLog;

import org.aspectj.lang.JoinPoint;

/** Woven log bodies run by the SessionActionsAjcClosure classes. */
public class SessionActions {
    /**
     * Every body here only passes message and options to MifiLog.d; the numbered variants differ
     * only in which woven call runs them.
     */
    static final void log_aroundBody0(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void log_aroundBody2(SessionActions target, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void log_aroundBody4(SessionActions target, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void log_aroundBody6(SessionActions target, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void log_aroundBody8(SessionActions target, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void log_aroundBody10(SessionActions target, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }
}
