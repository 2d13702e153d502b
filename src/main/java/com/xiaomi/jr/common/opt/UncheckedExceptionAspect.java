/*
 * Wraps every execution of a method annotated with UncheckedException so that any Throwable it
 * throws, Errors included, is logged as a warning with the call's arguments, and the call returns
 * null instead. One static instance is created in the static initializer. If that fails, the cause
 * is kept and aspectOf throws NoAspectBoundException carrying it.
 */
package com.xiaomi.jr.common.opt;

import com.xiaomi.jr.common.utils.MifiLog;

import java.util.Arrays;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class UncheckedExceptionAspect {
    private static final String TAG = "UncheckedException";

    public static UncheckedExceptionAspect ajc$perSingletonInstance;

    private static Throwable ajc$initFailureCause;

    static {
        try {
            ajc$postClinit();
        } catch (Throwable th) {
            ajc$initFailureCause = th;
        }
    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new UncheckedExceptionAspect();
    }

    public static UncheckedExceptionAspect aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com.xiaomi.jr.common.opt.UncheckedExceptionAspect",
                    ajc$initFailureCause);
        } else
            return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    // All exceptions thrown within the annotated methods will be caught, logged and discarded.
    @Around("execution(@com.xiaomi.jr.common.opt.UncheckedException * *(..))")
    public Object aroundExecUncheckedExceptionMethod(ProceedingJoinPoint joinPoint) {
        Object[] args = joinPoint.getArgs();
        try {
            // The arguments read above are passed back unchanged, so the method runs exactly as if
            // it were not advised.
            return joinPoint.proceed(args);
        } catch (Throwable throwable) {
            // Arrays.toString renders the argument array, e.g. arguments 1 and "a" are logged as
            // "[1, a]".
            MifiLog.warn(TAG, "Caught @UncheckedException:\n args=" + Arrays.toString(args), throwable);
        }
        return null;
    }
}
