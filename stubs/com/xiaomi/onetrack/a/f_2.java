// Stand-in for the OneTrack SDK's internal profile store owner (obfuscated name f): b stores
// profiles by key, f/h/i are the app id, channel and user id that profile records carry.
package com.xiaomi.onetrack.a;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

class f_2 {
    static class Store {
        final Map<String, JSONObject> values = new HashMap<>();

        void a(String key, JSONObject value) {
            values.put(key, value);
        }
    }

    final Store b = new Store();
    String f;
    String h;
    String i;

    static JSONObject access$9900(f_2 owner, String key) {
        JSONObject value = owner.b.values.get(key);
        return value != null ? value : new JSONObject();
    }
}
