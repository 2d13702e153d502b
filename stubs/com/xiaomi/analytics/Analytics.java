// Stand-in for the MIUI analytics SDK's com.xiaomi.analytics.Analytics.
package com.xiaomi.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Analytics {
    private static Analytics sInstance;
    private final Map<String, Tracker> trackers = new HashMap<>();
    private boolean debug;
    private static boolean sUpdateEnable = true;

    public static boolean isUpdateEnable() {
        return sUpdateEnable;
    }

    public static void setUpdateEnable(boolean enable) {
        sUpdateEnable = enable;
    }

    public static synchronized Analytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Analytics();
        }
        return sInstance;
    }

    public void setDebugOn(boolean on) {
        debug = on;
    }

    public synchronized Tracker getTracker(String name) {
        Tracker tracker = trackers.get(name);
        if (tracker == null) {
            tracker = new Tracker(name);
            trackers.put(name, tracker);
        }
        return tracker;
    }
}
