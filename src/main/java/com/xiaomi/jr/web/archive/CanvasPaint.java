package com.xiaomi.jr.web.archive;

import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Warning and error logs of the offline-package update.
 */
public class CanvasPaint {
    /**
     * Built once in the static block and reused by every warn or error call.
     */
    private static JoinPoint.StaticPart warnPoint;
    private static JoinPoint.StaticPart errorPoint;

    static {
        Factory factory = new Factory("CanvasPaint.java", CanvasPaint.class);
        warnPoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "w",
                "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 20);
        errorPoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "e",
                "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 30);
    }

    /**
     * Logs through the MifiLog aspect with empty options. Anything the aspect throws is swallowed,
     * so a failed log never reaches the caller.
     */
    static void warn(String message) {
        String[] options = new String[0];
        JoinPoint joinPoint = Factory.makeJP(warnPoint, null, null, message, options);
        try {
            MifiLogAspect.aspectOf().aroundCallAutoTaggedMifiLog(
                    new LogWarnCall(new Object[]{message, options, joinPoint}).linkClosureAndJoinPoint(0));
        } catch (Throwable ignored) {
            // logging never fails an update
        }
    }

    /**
     * Same as warn, but the closure runs logErrorAdvice.
     */
    static void error(String message) {
        String[] options = new String[0];
        JoinPoint joinPoint = Factory.makeJP(errorPoint, null, null, message, options);
        try {
            MifiLogAspect.aspectOf().aroundCallAutoTaggedMifiLog(
                    new LogErrorCall(new Object[]{message, options, joinPoint}).linkClosureAndJoinPoint(0));
        } catch (Throwable ignored) {
            // logging never fails an update
        }
    }

    /**
     * These are the bodies the closures finally run: the plain MifiLog call with the same message
     * and options.
     */
    static final void logWarnAdvice(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }

    static final void logErrorAdvice(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.e(message, options);
    }
}
