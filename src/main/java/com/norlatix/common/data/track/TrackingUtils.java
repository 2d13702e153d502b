/*
 * Sends analytics events to the OneTrack instance returned by MiStatSdk, adding device and app
 * fields to every payload. Three payload shapes exist: count events with device, build and login
 * fields, grouped events with device fields plus eventGroup, defaulting to "norlatix", and
 * calculate events with the grouped fields plus a numeric value. Every send first checks that the
 * OneTrack instance is non-null and logs, rather than rethrows, exceptions from the send.
 */
package com.norlatix.common.data.track;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.norlatix.common.account.AccountUtils;
import com.norlatix.common.data.DeviceInfo;
import com.norlatix.common.util.MiuiUtils;
import com.xiaomi.jr.stats.MiStatSdk;
import com.xiaomi.onetrack.ServiceQualityEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * A util class to record one track.
 */
public class TrackingUtils {
    private static final String TAG = "MiStatisticUtils";

    private static final String DEFAULT_GROUP = "norlatix";
    private static final String ACTIVITY_NAME_KEY = "activityName";
    private static final String PAGE_NAME_KEY = "pageName";
    private static final String PAGE_START_EVENT = "PageStart";
    private static final String PAGE_END_EVENT = "PageEnd";

    /**
     * The outer try also catches exceptions from the device lookups inside recordCountEvent, which
     * that method does not catch itself.
     */
    public static void recordPageEnd(Activity activity, String pageName) {
        try {
            if (!isSdkAvailable()) {
                return;
            }

            Map<String, String> params = new HashMap<>();
            params.put(PAGE_NAME_KEY, pageName);
            String activityName = "";
            if (activity != null) {
                // A null activity is sent as an empty activityName; getCanonicalName itself
                // returns null for anonymous or local classes.
                activityName = activity.getClass().getCanonicalName();
            }
            params.put(ACTIVITY_NAME_KEY, activityName);

            recordCountEvent(PAGE_END_EVENT, params);
        } catch (Exception e) {
            Log.d(TAG, "MiStatInterface recordPageEnd error: " + e);
        }
    }

    public static void recordPageStart(Activity activity, String pageName) {
        try {
            if (!isSdkAvailable()) {
                return;
            }

            Map<String, String> params = new HashMap<>();
            params.put(PAGE_NAME_KEY, pageName);
            String activityName = "";
            if (activity != null) {
                activityName = activity.getClass().getCanonicalName();
            }
            params.put(ACTIVITY_NAME_KEY, activityName);

            recordCountEvent(PAGE_START_EVENT, params);
        } catch (Exception e) {
            Log.d(TAG, "MiStatInterface recordPageStart error: " + e);
        }
    }

    public static void recordEvent(String event) {
        recordEvent(event, new HashMap<String, String>());
    }

    public static void recordCountEvent(String event) {
        recordCountEvent(event, new HashMap<String, String>());
    }

    /**
     * Defaults the group to "norlatix", unlike recordCountEvent(event, key, value), which adds no
     * group.
     */
    public static void recordEvent(String event, String key, String value) {
        recordEvent(DEFAULT_GROUP, event, key, value);
    }

    public static void recordCountEvent(String event, String key, String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put(key, value);
        recordCountEvent(event, params);
    }

    public static void recordEvent(String group, String event, String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        recordEvent(group, event, params);
    }

    public static void recordCountEvent(String event, Map<String, String> map) {
        // Copies the caller's map, so it is never modified; a null map yields only the added
        // fields.
        Map<String, Object> params = new HashMap<>();
        if (map != null) {
            params.putAll(map);
        }

        // Added after the caller's entries, so a caller key such as "model" or "hasLogin" is
        // overwritten. These lookups run outside the try, so a failure here reaches the caller.
        params.put("miuiVersionName", MiuiUtils.getVersionName());
        params.put("incremental", Build.VERSION.INCREMENTAL);
        params.put("miui_version", DeviceInfo.getMiuiVersion());
        params.put("app_version", DeviceInfo.getAppInfo().getVersionName());
        params.put("model", DeviceInfo.getModel());
        // Login state is sent as the text "true" or "false".
        params.put("hasLogin", String.valueOf(AccountUtils.isLoggedIn()));

        try {
            if (isSdkAvailable()) {
                MiStatSdk.getOneTrack().track(event, params);
            }
        } catch (Exception e) {
            Log.d(TAG, "MiStatInterface recordCountEvent error: " + e);
        }
    }

    public static void recordEvent(String event, Map<String, String> map) {
        recordEvent(DEFAULT_GROUP, event, map);
    }

    /**
     * Same as recordEvent(event, map), so the event gets the default group.
     */
    public static void trackEvent(String event, Map<String, String> map) {
        recordEvent(event, map);
    }

    /**
     * A call with two Strings resolves here, not to recordEvent(event, map): recordEvent("a", "b")
     * records event b in group a, and a null literal as second argument does not compile because
     * both overloads match.
     */
    public static void recordEvent(String group, String event) {
        recordEvent(group, event, new HashMap<String, String>());
    }

    public static void recordEvent(String group, String event, Map<String, String> map) {
        Map<String, Object> params = new HashMap<>();
        if (map != null) {
            params.putAll(map);
        }

        // Fewer fields than recordCountEvent: no miuiVersionName, incremental or hasLogin.
        params.put("miui_version", DeviceInfo.getMiuiVersion());
        params.put("app_version", DeviceInfo.getAppInfo().getVersionName());
        params.put("model", DeviceInfo.getModel());
        // eventGroup is written last, so it overrides a caller key of the same name, and a null
        // group is stored as null.
        params.put("eventGroup", group);

        try {
            if (isSdkAvailable()) {
                MiStatSdk.getOneTrack().track(event, params);
            }
        } catch (Exception e) {
            Log.d(TAG, "MiStatInterface recordCountEvent error: " + e);
        }
    }

    public static void recordCalculateEvent(String event, long value) {
        recordCalculateEvent(DEFAULT_GROUP, event, value, new HashMap<String, String>());
    }

    public static void recordCalculateEvent(String event, long value, Map<String, String> addition) {
        recordCalculateEvent(DEFAULT_GROUP, event, value, addition);
    }

    public static void recordCalculateEvent(String group, String event, long value,
                                            Map<String, String> addition) {
        Map<String, Object> params = new HashMap<>();
        if (addition != null) {
            params.putAll(addition);
        }

        params.put("miui_version", DeviceInfo.getMiuiVersion());
        params.put("app_version", DeviceInfo.getAppInfo().getVersionName());
        params.put("model", DeviceInfo.getModel());
        // The value is stored as a Long, replacing any "value" key in addition;
        // recordCalculateEvent("load", 250) sends value 250 with group norlatix.
        params.put("value", value);
        params.put("eventGroup", group);

        try {
            if (isSdkAvailable()) {
                MiStatSdk.getOneTrack().track(event, params);
            }
        } catch (Exception e) {
            Log.d(TAG, "MiStatInterface recordCalculateEvent error: " + e);
        }
    }

    public static void recordServiceQuality(ServiceQualityEvent event) {
        try {
            if (isSdkAvailable()) {
                MiStatSdk.getOneTrack().trackServiceQualityEvent(event);
            }
        } catch (Exception e) {
            Log.d(TAG, "MiStatInterface NetAvailableEvent error: " + e);
        }
    }

    /**
     * True once MiStatSdk returns a OneTrack instance; each call asks again, so sends made before
     * one exists are dropped.
     */
    private static boolean isSdkAvailable() {
        return MiStatSdk.getOneTrack() != null;
    }

}
