package com.xiaomi.jr.facepp.liveness;

import com.xiaomi.jr.common.utils.MifiLog;

import org.aspectj.lang.JoinPoint;

/** Woven log body of the embedded liveness engine, run by DetectionCall. */
public class EmbeddedDetection {
    static final void logMessageBody(EmbeddedDetection detection, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }
}
