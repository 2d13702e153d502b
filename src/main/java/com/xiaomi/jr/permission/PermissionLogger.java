package com.xiaomi.jr.permission;

import com.xiaomi.jr.common.utils.MifiLog;

import org.aspectj.lang.JoinPoint;

/** Woven log bodies run by ShowDenied/ShowRationale/ShowSettingClosure. */
public class PermissionLogger {
    /**
     * The join point is not used; only the message and options reach MifiLog.d.
     */
    static final void logShowDenied(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void logShowRationale(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void logShowSetting(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }
}
