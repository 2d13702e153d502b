// Stand-in for the OneTrack analytics SDK's com.xiaomi.onetrack.OneTrack. There is no analytics
// server here: events are kept in memory (the latest 500) and written to the log.
package com.xiaomi.onetrack;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OneTrack {
    public enum Mode { APP, PLUGIN, SDK }

    public enum UserIdType { XIAOMI, PHONE_NUMBER, OTHER }

    private static boolean sNetworkAccess;
    private final Configuration configuration;
    private final Map<String, Object> commonProperties = new HashMap<>();
    private final List<Object[]> events = new ArrayList<>();
    private String userId;
    private boolean privacyAccepted;

    private OneTrack(Configuration configuration) {
        this.configuration = configuration;
    }

    public static OneTrack createInstance(Context context, Configuration configuration) {
        return new OneTrack(configuration);
    }

    public static void setAccessNetworkEnable(Context context, boolean enable) {
        sNetworkAccess = enable;
    }

    public void setCommonProperty(Map<String, Object> properties) {
        commonProperties.putAll(properties);
    }

    public void setCustomPrivacyPolicyAccepted(boolean accepted) {
        privacyAccepted = accepted;
    }

    public void login(String userId, UserIdType type, Map<String, Object> properties) {
        this.userId = userId;
    }

    public void track(String eventName, Map<String, Object> properties) {
        Map<String, Object> all = new HashMap<>(commonProperties);
        if (properties != null) {
            all.putAll(properties);
        }
        record(eventName, all);
    }

    public void trackServiceQualityEvent(ServiceQualityEvent event) {
        record("service_quality", event.properties);
    }

    private synchronized void record(String eventName, Map<String, Object> properties) {
        if (events.size() >= 500) {
            events.remove(0);
        }
        events.add(new Object[]{eventName, properties});
        Log.d("OneTrack", configuration.appId + " " + eventName + " " + properties);
    }

    /** The events tracked so far, each as {name, properties}. */
    public synchronized List<Object[]> getEvents() {
        return new ArrayList<>(events);
    }
}
