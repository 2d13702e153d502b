package com.xiaomi.jr.account;

import com.xiaomi.jr.common.utils.MifiLog;

import org.aspectj.lang.JoinPoint;

/** Woven log bodies run by the AccountActionsAjcClosure classes. */
public class AccountActions {

    /**
     * Every body here only passes message and options to MifiLog.d; the numbered variants differ
     * only in which woven call runs them.
     */
    static final void log_aroundBody0(AccountActions target, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void log_aroundBody2(AccountActions target, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void log_aroundBody4(AccountActions target, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void log_aroundBody6(AccountActions target, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void log_aroundBody8(AccountActions target, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }
}
