/*
 * Sends WifiManager.getConnectionInfo and LocationManager.getLastKnownLocation calls through
 * ApiFrequencyControlAspect.invokeWithFrequency, so each returns a result cached for up to ten
 * minutes for each argument list. After a last-known-location lookup, a Location result's latitude
 * and longitude are passed to HandlerRegistry.invoke with code 5.
 */
package com.xiaomi.jr.common.utils;

import android.location.Location;

import com.xiaomi.jr.common.HandlerRegistry;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class LocationProxyAspect {
    @Around("call(android.net.wifi.WifiInfo android.net.wifi.WifiManager.getConnectionInfo())")
    public Object aroundCallGetConnectionInfo(ProceedingJoinPoint joinPoint) throws Throwable {
        return ApiFrequencyControlAspect.invokeWithFrequency(joinPoint);
    }

    @Around("call(android.location.Location android.location.LocationManager.getLastKnownLocation(..))")
    public Object aroundCallGetLastKnownLocation(ProceedingJoinPoint joinPoint) throws Throwable {
        // Because the result may come from the cache, repeated calls within ten minutes report the
        // same coordinates again.
        Object obj = ApiFrequencyControlAspect.invokeWithFrequency(joinPoint);
        if (obj instanceof Location) {
            Location location = (Location) obj;
            // The two numbers are joined with no separator, e.g. latitude 39.9 and longitude 116.4
            // give "39.9116.4"; a null result is not reported.
            HandlerRegistry.invoke(5, "" + location.getLatitude() +
                    "" + location.getLongitude());
        }
        return obj;
    }

    public static LocationProxyAspect ajc$perSingletonInstance;

    static {
        try {
            ajc$postClinit();
        } catch (Throwable th) {
            ajc$initFailureCause = th;
        }
    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new LocationProxyAspect();
    }

    private static Throwable ajc$initFailureCause;

    public static LocationProxyAspect aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com.xiaomi.jr.common.utils.LocationProxyAspect",
                    ajc$initFailureCause);
        } else
            return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }
}
