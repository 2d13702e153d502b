package com.xiaomi.jr.http.gslb;

import com.xiaomi.jr.common.utils.MifiLog;

import org.aspectj.lang.JoinPoint;

/**
 * Bodies of the GSLB log calls that the log aspect wraps.
 */
class GslbLogger {

    /**
     * The options and join point are used by the log aspect. The first two messages log at debug
     * level, the third at warning level.
     */
    static final void logFirstMessage(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void logSecondMessage(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void logThirdMessage(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }
}
