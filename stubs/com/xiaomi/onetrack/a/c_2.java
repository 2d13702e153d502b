// Stand-in for the OneTrack SDK's internal profile helper (obfuscated name c): b adds the
// numbers of an increment to a stored profile and stamps it with app id, channel and user id.
package com.xiaomi.onetrack.a;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

class c_2 {
    static JSONObject b(JSONObject increment, String appId, String channel, JSONObject profile, String userId)
            throws JSONException {
        JSONObject merged = new JSONObject(profile.toString());
        Iterator<String> keys = increment.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            merged.put(key, merged.optDouble(key, 0) + increment.optDouble(key, 0));
        }
        merged.put("app_id", appId);
        merged.put("channel", channel);
        merged.put("user_id", userId);
        return merged;
    }
}
