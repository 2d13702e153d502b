/*
 * Runs methods annotated with AvoidANR so that the main thread waits no longer than the
 * annotation's timeout. Off the main thread the method simply proceeds inline. On the main thread
 * it is wrapped in a FutureTask and run on the ThreadUtils pool, and the main thread blocks on get
 * with the timeout. One static instance is built in the static initializer and handed out by
 * aspectOf. Failures and timeouts are printed or logged and the advice returns null instead of
 * throwing.
 */
package com.xiaomi.jr.common.opt;

import android.os.Looper;

import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.ThreadUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class AvoidANRAspect {
    private static final String TAG = "AvoidANR";

    public static AvoidANRAspect ajc$perSingletonInstance;

    private static Throwable ajc$initFailureCause;

    static {
        try {
            ajc$postClinit();
        } catch (Throwable th) {
            // Keeping the cause lets aspectOf report why the instance is missing instead of
            // failing with no context.
            ajc$initFailureCause = th;
        }
    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new AvoidANRAspect();
    }

    public static AvoidANRAspect aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("", ajc$initFailureCause);
        } else
            return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    /**
     * Executes annotated methods with a timeout limit.
     */
    @Around("execution(@com.xiaomi.jr.common.opt.AvoidANR * *(..)) && @annotation(annotation)")
    public Object aroundExecAvoidANRMethod(final ProceedingJoinPoint joinPoint, AvoidANR annotation) {
        final Object[] args = joinPoint.getArgs();

        // myLooper returns null on a thread without a looper, which also differs from the main
        // looper, so such threads run the method inline.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            try {
                // Any Throwable from the method is printed and swallowed, and control falls
                // through to the final return null.
                return joinPoint.proceed(args);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } else {
            Callable<Object> callable = new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    try {
                        return joinPoint.proceed(args);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    return null;
                }
            };

            FutureTask<Object> task = new FutureTask<>(callable);
            ThreadUtils.execute(task);
            try {
                // A timeout does not cancel the task, so the method body can keep running on the
                // pool after null has already been returned; with the default, the main thread is
                // freed after 4500 ms.
                return task.get(annotation.timeout(), TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                MifiLog.error(TAG, "Timeout when executing " + joinPoint.getSignature().getName(), e);
            } catch (Exception e) {
                // This also catches an ExecutionException or an InterruptedException from get;
                // both leave the result as null.
                e.printStackTrace();
            }
        }

        return null;
    }
}
