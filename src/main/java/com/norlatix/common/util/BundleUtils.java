package com.norlatix.common.util;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Converts between Bundles, JSON objects and maps of simple values. Nested objects and arrays
 * travel as their JSON text.
 */
public class BundleUtils {

    public static Bundle fromJson(Map<String, Object> map) {
        if (map == null) {
            // A null map gives null rather than an empty Bundle, whereas jsonToMap and
            // bundleToJson return empty results for null.
            return null;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            put(bundle, entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    public static Bundle fromJson(JSONObject json) {
        // Nested objects and arrays end up as JSON text. Numbers keep an int, long or double type.
        return json == null ? null : fromJson(jsonToMap(json));
    }

    public static Map<String, Object> jsonToMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            // JSONObject.NULL becomes null, which put stores as a null string.
            map.put(key, value == JSONObject.NULL ? null : value);
        }
        return map;
    }

    public static JSONObject bundleToJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle == null) {
            return json;
        }
        for (String key : bundle.keySet()) {
            try {
                Object value = bundle.get(key);
                // Nested Bundles become nested objects. Going back through fromJson turns them
                // into JSON text, not Bundles.
                if (value instanceof Bundle) {
                    json.put(key, bundleToJson((Bundle) value));
                } else if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                    json.put(key, value);
                } else if (value != null) {
                    // Other values are stored as their toString text. Null values are skipped, so
                    // their keys are absent from the result.
                    json.put(key, String.valueOf(value));
                }
            } catch (JSONException e) {
                // A key that fails, e.g. one holding a NaN or infinite double, is logged and
                // skipped; the other keys still convert.
                WalletLogger.debug("BundleUtils", "skip " + key, e);
            }
        }
        return json;
    }

    private static void put(Bundle bundle, String key, Object value) {
        if (value == null) {
            bundle.putString(key, null);
        } else if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            bundle.putLong(key, (Long) value);
        } else if (value instanceof Double || value instanceof Float) {
            // Float widens to double, e.g. 1.5f stays 1.5, but 0.1f becomes 0.10000000149011612.
            bundle.putDouble(key, ((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
        } else if (value instanceof JSONObject || value instanceof JSONArray) {
            bundle.putString(key, value.toString());
        } else {
            bundle.putString(key, String.valueOf(value));
        }
    }
}
