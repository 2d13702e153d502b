package com.xiaomi.jr.capturephoto.tasks;

import com.xiaomi.jr.common.utils.MifiLog;

import org.aspectj.lang.JoinPoint;

/** Woven log bodies of the photo capture, run by the CapturePhotoTask closures. */
public class PhotoCaptureHelper {
    /**
     * Bodies 0, 2 and 4 log at debug level, 6 at warning and 8 at error.
     */
    static final void logAroundBody0(PhotoCaptureHelper helper, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void logAroundBody2(PhotoCaptureHelper helper, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void logAroundBody4(PhotoCaptureHelper helper, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    /**
     * The helper and join point are passed in but unused; only the message and options reach
     * MifiLog.
     */
    static final void logAroundBody6(PhotoCaptureHelper helper, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }

    static final void logAroundBody8(PhotoCaptureHelper helper, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.e(message, options);
    }
}
