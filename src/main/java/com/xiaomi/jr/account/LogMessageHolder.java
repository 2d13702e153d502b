package com.xiaomi.jr.account;

import com.xiaomi.jr.common.utils.MifiLog;

import org.aspectj.lang.JoinPoint;

/** Woven log body run by AccountLogClosure. */
public class LogMessageHolder {
    static final void logBody(LogMessageHolder holder, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }
}
