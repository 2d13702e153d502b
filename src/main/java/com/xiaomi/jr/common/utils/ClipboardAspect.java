/*
 * Observes clipboard traffic through ClipboardManager. After each getPrimaryClip call and before
 * each setPrimaryClip call, the text of the clip's first item is passed to HandlerRegistry.invoke
 * with code 4. Reads still return the original clip and writes still go through with their
 * original argument. Text that is null is reported as an empty string through Objects.toString.
 */
package com.xiaomi.jr.common.utils;

import android.content.ClipData;

import com.xiaomi.jr.common.HandlerRegistry;

import java.util.Objects;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class ClipboardAspect {
    @Around("callGetPrimaryClip()")
    public Object aroundCallGetPrimaryClip(ProceedingJoinPoint joinPoint) throws Throwable {
        // The real read runs first; the clip is returned unchanged after the text has been
        // reported.
        Object obj = joinPoint.proceed();
        // An empty clipboard yields null, which fails instanceof, so nothing is reported.
        if (obj instanceof ClipData) {
            ClipData clip = (ClipData) obj;
            HandlerRegistry.invoke(4, Objects.toString(clip.getItemAt(0).getText(), ""));
        }
        return obj;
    }

    @SuppressWarnings("DanglingJavadoc")
    @Pointcut("call(android.content.ClipData android.content.ClipboardManager.getPrimaryClip())")
    private void callGetPrimaryClip() {
    }

    /**
     * As Before advice, this runs ahead of the write and cannot change or block it.
     */
    @Before("callSetPrimaryClip()")
    public void aroundCallSetPrimaryClip(JoinPoint joinPoint) throws Throwable {
        // setPrimaryClip takes the ClipData as its only argument; a null argument is skipped.
        Object obj = joinPoint.getArgs()[0];
        if (obj != null) {
            ClipData clip = (ClipData) obj;
            HandlerRegistry.invoke(4, Objects.toString(clip.getItemAt(0).getText(), ""));
        }
    }

    @SuppressWarnings("DanglingJavadoc")
    @Pointcut("call(void android.content.ClipboardManager.setPrimaryClip(..))")
    private void callSetPrimaryClip() {
    }

    private static Throwable ajc$initFailureCause;

    public static ClipboardAspect aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com.xiaomi.jr.common.utils.ClipboardAspect",
                    ajc$initFailureCause);
        } else
            return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    static {
        try {
            ajc$postClinit();
        } catch (Throwable th) {
            ajc$initFailureCause = th;
        }
    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new com.xiaomi.jr.common.utils.ClipboardAspect();
    }

    public static com.xiaomi.jr.common.utils.ClipboardAspect ajc$perSingletonInstance;
}
