package com.xiaomi.jr.qrcodescanner.decode;

import com.xiaomi.jr.common.utils.MifiLog;

import org.aspectj.lang.JoinPoint;

/** Woven log bodies of the scanner, run by the Log*Task closures. */
public class LogHelper {
    /**
     * debug, info, plain, notice, trace and verbose log at debug level, error and fatal at error
     * level, and warn at warning level. The join point is not read.
     */
    static final void debug(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void info(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void plain(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void error(LogHelper helper, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.e(message, options);
    }

    static final void fatal(LogHelper helper, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.e(message, options);
    }

    static final void notice(LogHelper helper, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void trace(LogHelper helper, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void verbose(LogHelper helper, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void warn(LogHelper helper, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }
}
