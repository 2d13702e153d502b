/*
 * Limits how often device identifier, installed application, MAC address, sensor and ANDROID_ID
 * lookups reach the platform by caching each result for ten minutes. Each around advice sends its
 * call to invokeWithFrequency. That method proceeds only when the cached entry is older than
 * CACHE_TIME and otherwise returns the stored value. Settings getString calls go through
 * getAndroidIdWithFrequency first, so only ANDROID_ID lookups are cached. The static cache map is
 * shared by every advice here and by LocationProxyAspect, which calls invokeWithFrequency
 * directly.
 */
package com.xiaomi.jr.common.utils;

import android.provider.Settings;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class ApiFrequencyControlAspect {
    private static final boolean DEBUG = false;
    // 10 minutes, 10 * 60 * 1000
    private static final long CACHE_TIME = 600000;

    /**
     * A new entry starts with timestamp 0, so the expiry check in invokeWithFrequency treats it as
     * stale and fetches on first use.
     */
    private static class CacheEntry {
        Object value;
        long timestamp;
    }
    // Cached call results, keyed by method name and arguments
    private static Map<String, CacheEntry> sResultCacheMap = new HashMap<>();

    @Around("call(java.lang.String android.telephony.TelephonyManager.getDeviceId(..))")
    public Object aroundCallGetDeviceId(ProceedingJoinPoint joinPoint) throws Throwable {
        return invokeWithFrequency(joinPoint);
    }

    @Around("call(java.lang.String android.telephony.TelephonyManager.getSubscriberId(..))")
    public Object aroundCallGetSubscriberId(ProceedingJoinPoint joinPoint) throws Throwable {
        return invokeWithFrequency(joinPoint);
    }

    @Around("call(java.lang.String android.telephony.TelephonyManager.getSimSerialNumber(..))")
    public Object aroundCallGetSimSerialNumber(ProceedingJoinPoint joinPoint) throws Throwable {
        return invokeWithFrequency(joinPoint);
    }

    @Around("call(* android.app.ApplicationPackageManager.getInstalledApplications(..))")
    public Object aroundCallGetInstalledApplications(ProceedingJoinPoint joinPoint) throws Throwable {
        return invokeWithFrequency(joinPoint);
    }

    @Around("call(* android.net.wifi.WifiInfo.getMacAddress(..))")
    public Object aroundCallGetMacAddress(ProceedingJoinPoint joinPoint) throws Throwable {
        return invokeWithFrequency(joinPoint);
    }

    @Around("call(java.lang.String android.provider.Settings.Secure.getString(..))")
    public Object aroundCallSecureGetString(ProceedingJoinPoint joinPoint) throws Throwable {
        return getAndroidIdWithFrequency(joinPoint);
    }

    @Around("call(java.lang.String android.provider.Settings.System.getString(..))")
    public Object aroundCallSystemGetString(ProceedingJoinPoint joinPoint) throws Throwable {
        return getAndroidIdWithFrequency(joinPoint);
    }

    @Around("call(* android.hardware.SensorManager.getDefaultSensor(..))")
    public Object aroundCallGetDefaultSensor(ProceedingJoinPoint joinPoint) throws Throwable {
        return invokeWithFrequency(joinPoint);
    }

    private static Object getAndroidIdWithFrequency(ProceedingJoinPoint joinPoint) throws Throwable {
        Object[] args = joinPoint.getArgs();
        // Only two-argument calls whose second argument equals ANDROID_ID are cached; every other
        // settings key proceeds on each call.
        if (args != null && args.length == 2 && args[1] instanceof String &&
                TextUtils.equals((String) args[1], Settings.Secure.ANDROID_ID)) {
            return invokeWithFrequency(joinPoint);
        } else {
            return joinPoint.proceed(args);
        }
    }

    /**
     * Returns the cached result for this method name and argument list, fetching a new one when
     * the entry is missing or older than CACHE_TIME; a null result is cached like any other value.
     */
    public static Object invokeWithFrequency(ProceedingJoinPoint joinPoint) throws Throwable {
        // Use the method name and the arguments as key, so calls with other arguments are not
        // answered with each other's results
        String key = joinPoint.getSignature().getName() + Arrays.toString(joinPoint.getArgs());
        CacheEntry entry = sResultCacheMap.get(key);
        if (entry == null) {
            entry = new CacheEntry();
            sResultCacheMap.put(key, entry);
        }
        // Expired
        if (System.currentTimeMillis() - entry.timestamp > CACHE_TIME) {
            // If proceed throws, the exception propagates before the timestamp is updated, so the
            // next call retries instead of reusing a stale value.
            entry.value = joinPoint.proceed(joinPoint.getArgs());
            entry.timestamp = System.currentTimeMillis();
            log("" + key + ", newValue=" + entry.value + ", newTime=" + entry.timestamp);
        } else {
            log("" + key + ", cacheValue=" + entry.value + ", cacheTime=" + entry.timestamp);
        }

        return entry.value;
    }

    // Debug logging is disabled.
    private static void log(String msg) {
    }

    public static ApiFrequencyControlAspect aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com.xiaomi.jr.common.utils.ApiFrequencyControlAspect",
                    ajc$initFailureCause);
        } else
            return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    private static Throwable ajc$initFailureCause;

    static {
        try {
            ajc$postClinit();
        } catch (Throwable th) {
            ajc$initFailureCause = th;
        }
    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new com.xiaomi.jr.common.utils.ApiFrequencyControlAspect();
    }

    public static ApiFrequencyControlAspect ajc$perSingletonInstance;
}
