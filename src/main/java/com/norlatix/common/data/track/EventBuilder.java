/*
 * Builds one tracking event through chained calls: a name, an optional group, and key/value pairs
 * written to two parallel stores, a JSONObject and a string map. EventTracker sends eventName and
 * params; the group goes to eventGroup and json but never into params.
 */
package com.norlatix.common.data.track;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventBuilder {
    public String eventName;
    public String eventGroup;
    public JSONObject json = new JSONObject();
    public Map<String, String> params = new HashMap<>();

    private EventBuilder() {
    }

    public static EventBuilder create() {
        return new EventBuilder();
    }

    /**
     * An empty or null group is ignored, keeping any group set earlier.
     */
    public EventBuilder group(String group) {
        if (TextUtils.isEmpty(group)) {
            return this;
        }

        eventGroup = group;
        try {
            json.put("eventGroup", group);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Stored as given, even null, and not copied into json or params.
     */
    public EventBuilder name(String eventName) {
        this.eventName = eventName;
        return this;
    }

    /**
     * Pairs with an empty key or value are dropped, so passing null never clears an earlier entry;
     * a repeated key replaces the old value in both stores.
     */
    public EventBuilder put(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return this;
        }

        try {
            json.put(key, value);
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * json keeps the number while params gets its decimal text, so 3 becomes "3".
     */
    public EventBuilder put(String key, int value) {
        if (TextUtils.isEmpty(key)) {
            return this;
        }

        try {
            json.put(key, value);
            params.put(key, String.valueOf(value));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public EventBuilder put(String key, boolean value) {
        if (TextUtils.isEmpty(key)) {
            return this;
        }

        try {
            json.put(key, value);
            params.put(key, String.valueOf(value));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public EventBuilder remove(String key) {
        if (TextUtils.isEmpty(key)) {
            return this;
        }

        json.remove(key);
        params.remove(key);
        return this;
    }
}
