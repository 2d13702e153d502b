package com.xiaomi.jr.stats;

import com.google.gson.Gson;
import com.xiaomi.jr.common.Environment;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports events to the registered {@link EventSender}.
 * The sent map holds "data", a JSON object with "eventName", the entries of
 * eventSpecificProperties and, when given, "extraData" with commonProperties,
 * and "from" with the environment.
 */
public class EventReporter {
    private static EventSender sender = null;

    private static final Gson gson = new Gson();

    public static void setSender(EventSender newSender) {
        sender = newSender;
    }

    /**
     * Either property map may be null and is then left out.
     */
    public static void report(String eventName, Map<String, String> eventSpecificProperties, Map<String, String> commonProperties) {
        Map<String, Object> rawMap = new HashMap<>();
        rawMap.put("eventName", eventName);

        if (eventSpecificProperties != null) {
            // Entries here overwrite "eventName" when a key matches.
            rawMap.putAll(eventSpecificProperties);
        }

        if (commonProperties != null) {
            rawMap.put("extraData", commonProperties);
        }

        Map<String, String> map = new HashMap<>();
        map.put("data", gson.toJson(rawMap));
        map.put("from", Environment.getEnvironment());

        // With no sender registered the report is built and then dropped.
        if (sender != null) {
            sender.send(map);
        }
    }
}
