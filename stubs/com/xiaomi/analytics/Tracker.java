// Stand-in for the MIUI analytics SDK's com.xiaomi.analytics.Tracker: actions are logged.
package com.xiaomi.analytics;

import android.util.Log;

public class Tracker {
    private final String name;

    Tracker(String name) {
        this.name = name;
    }

    public void track(String packageName, AdAction action) {
        Log.d("Analytics", name + " " + packageName + " " + action.eventType + " " + action.params + " " + action.monitors);
    }
}
