package com.xiaomi.jr.cert.http;

import com.xiaomi.jr.common.utils.MifiLog;

import org.aspectj.lang.JoinPoint;

/** Woven log body of the certification HTTP layer, run by MessageLogTask. */
public class CertHttpUtils {
    static final void logAroundBody0(String message, String[] options, JoinPoint joinPoint) {
        // Each message is also kept in MessageLogger until its reset.
        MessageLogger.log(message);
        MifiLog.d(message, options);
    }
}
