// Stand-in for the MIUI analytics SDK's com.xiaomi.analytics.AdAction: an ad event with its
// monitor URLs and parameters.
package com.xiaomi.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdAction {
    public final String eventType;
    public final List<String> monitors = new ArrayList<>();
    public final Map<String, Object> params = new HashMap<>();

    AdAction(String eventType) {
        this.eventType = eventType;
    }

    public AdAction addAdMonitor(List<String> urls) {
        if (urls != null) {
            monitors.addAll(urls);
        }
        return this;
    }

    public AdAction addParam(String key, Object value) {
        params.put(key, value);
        return this;
    }
}
