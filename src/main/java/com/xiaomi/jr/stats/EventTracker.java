package com.xiaomi.jr.stats;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.jr.common.utils.MifiLog;

import org.aspectj.lang.JoinPoint;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's event statistics: events go to OneTrack through MiStatSdk, grouped by category.
 */
public class EventTracker {

    public static void track(String eventName) {
        // Sent with no category and no parameters.
        MiStatSdk.track(null, eventName, new HashMap<>());
    }

    public static void track(Context context, String category, String eventName, Map<String, String> params) {
        // The parameters are copied, so the caller's map is never handed on; null becomes an empty
        // map.
        MiStatSdk.track(category, eventName, params != null ? new HashMap<>(params) : new HashMap<>());
    }

    public static void trackEvent(Context context, String category, String eventName) {
        track(context, category, eventName, null);
    }

    public static void trackEvent(Context context, String category, String eventName, Map<String, String> params) {
        track(context, category, eventName, params);
    }

    public static void trackEvent(Context context, int categoryRes, int eventRes, Map<String, String> params) {
        // Both resource ids must be strings of this context.
        track(context, context.getString(categoryRes), context.getString(eventRes), params);
    }

    public static void trackEvent(Context context, int categoryRes, String eventName, Map<String, String> params) {
        track(context, context.getString(categoryRes), eventName, params);
    }

    public static void recordEvent(Context context, String category, String key, Map<String, String> params) {
        track(context, category, key, params);
    }

    public static void trace(String eventName, Map<String, String> detail) {
        // Goes to EventReporter, not MiStatSdk.
        EventReporter.report(eventName, detail, null);
    }

    public static void recordNetQuality(String url, int resultType, int responseCode, int statusCode,
                                        int retryCount, String exception, long duration) {
        MiStatSdk.trackNetAvailable(url, resultType, responseCode, statusCode, retryCount, exception, duration);
    }

    public static void onPageResume(Activity activity, String pageName) {
        Map<String, String> params = new HashMap<>();
        // The class name and pageName are joined with no separator: "com.x.MainActivity" and
        // "home" give "com.x.MainActivityhome". A null activity throws.
        params.put("page", activity.getClass().getName() + pageName);
        MiStatSdk.track("page", "page_resume", params);
    }

    public static void onPagePause(Activity activity, String pageName) {
        Map<String, String> params = new HashMap<>();
        params.put("page", activity.getClass().getName() + pageName);
        MiStatSdk.track("page", "page_pause", params);
    }

    // Bodies of the tracking log calls that the track aspects wrap: each logs its message.
    static final void trackEvent(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void trackClick(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void trackCount(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void trackCustom(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void trackDuration(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    /**
     * The only one that logs at error level; the others log at debug level.
     */
    static final void trackError(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.e(message, options);
    }

    static final void trackExpose(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void trackPageEnd(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void trackPageStart(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void trackSearch(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void trackShare(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void trackValue(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }
}
