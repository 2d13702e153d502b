// Stand-in for the MIUI analytics SDK's com.xiaomi.analytics.Actions (not served by Maven Central).
package com.xiaomi.analytics;

public class Actions {
    public static AdAction newAdAction(String eventType) {
        return new AdAction(eventType);
    }
}
