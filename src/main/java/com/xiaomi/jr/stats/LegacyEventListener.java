/*
 * Listener for an event name with its string data map.
 */
package com.xiaomi.jr.stats;

import java.util.Map;

@Deprecated
public interface LegacyEventListener {
    void onEvent(String eventName, Map<String, String> data);
}
