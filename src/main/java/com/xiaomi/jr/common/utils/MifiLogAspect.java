/*
 * Fills in the tag argument for calls to void methods annotated with MifiLogAutoTag. The last
 * argument is replaced with a one-element String array holding the calling class's fully qualified
 * name, and the call then proceeds with the edited arguments. A call with no arguments is skipped
 * entirely, so the target method does not run.
 */
package com.xiaomi.jr.common.utils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class MifiLogAspect {
    @Around("callAutoTaggedMifiLog()")
    public void aroundCallAutoTaggedMifiLog(ProceedingJoinPoint joinPoint) throws Throwable {
        Object[] args = joinPoint.getArgs();
        if (args != null && args.length > 0) {
            JoinPoint.StaticPart site = joinPoint.getStaticPart();
            // getWithinType is the class containing the call site, while the signature is the
            // called method's, e.g. a call to d from class a.b.Caller gives "a.b.Caller.d".
            String methodName = site != null && site.getSourceLocation() != null
                    ? site.getSourceLocation().getWithinType().getName() + "." + site.getSignature().getName()
                    : "MiFinance.log";
            // Cutting at the last dot keeps only the class, e.g. "a.b.Caller.d" becomes
            // "a.b.Caller" and the fallback "MiFinance.log" becomes "MiFinance".
            String callerName = methodName.substring(0, methodName.lastIndexOf('.'));
            // The last argument is overwritten whatever it held, so tagged methods must take a
            // String array as their final parameter.
            args[args.length - 1] = new String[]{callerName};
            joinPoint.proceed(args);
        }
    }

    @SuppressWarnings("DanglingJavadoc")
    /* Any calls with a method which is annotated with @MifiLogAutoTag */
    @Pointcut("call(@com.xiaomi.jr.common.utils.MifiLogAutoTag void *(..))")
    private void callAutoTaggedMifiLog() {
    }

    public static MifiLogAspect ajc$perSingletonInstance;

    static {
        try {
            ajc$postClinit();
        } catch (Throwable th) {
            ajc$initFailureCause = th;
        }
    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new MifiLogAspect();
    }

    private static Throwable ajc$initFailureCause;

    public static MifiLogAspect aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com.xiaomi.jr.common.utils.MifiLogAspect",
                    ajc$initFailureCause);
        } else
            return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }
}
