package com.norlatix.sdk.common.data;

import java.util.Map;
import java.util.TreeMap;

/**
 * Request parameters kept in key order, so a query or a signature built from them is the same
 * for the same values.
 */
public class SortedParameter {
    // callers also fill the map that getParams gives; it drops null values as add() does
    private final TreeMap<String, Object> params = new TreeMap<String, Object>() {
        @Override
        public Object put(String key, Object value) {
            // A null value leaves the key as it was and returns its current value, so put("a",
            // null) neither adds nor removes "a".
            return value == null ? get(key) : super.put(key, value);
        }
    };

    public SortedParameter() {
    }

    public SortedParameter(Map<String, ?> values) {
        addAll(values);
    }

    public SortedParameter add(String key, Object value) {
        // Null keys and null values are dropped without notice; a TreeMap would reject a null key.
        if (key != null && value != null) {
            params.put(key, value);
        }
        return this;
    }

    public SortedParameter addAll(Map<String, ?> values) {
        if (values != null) {
            for (Map.Entry<String, ?> entry : values.entrySet()) {
                add(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    public Object get(String key) {
        return params.get(key);
    }

    public String getString(String key) {
        Object value = params.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Numbers go through intValue. Text must be a plain integer, so "12.5", "abc" or a missing key
     * all give 0.
     */
    public int getInt(String key) {
        Object value = params.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? 0 : Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isEmpty() {
        return params.isEmpty();
    }

    /**
     * This is the live map, not a copy, so changes made through it show in this object.
     */
    public Map<String, Object> getParams() {
        return params;
    }
}
