package com.norlatix.common.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Values that the screens of one payment process share while the session lives, kept per
 * process id and key.
 */
public class SessionData {
    /**
     * One value map per process id. All access goes through methods synchronized on this object.
     */
    private final Map<String, Map<String, Object>> processes = new HashMap<>();

    public synchronized void put(String processId, String key, Object value) {
        Map<String, Object> values = processes.get(processId);
        if (values == null) {
            values = new HashMap<>();
            // The inner map is made on first put. A stored null reads back the same as an absent
            // key.
            processes.put(processId, values);
        }
        values.put(key, value);
    }

    /** Same as put: the value lives as long as the process. */
    public void putInProcess(String processId, String key, Object value) {
        put(processId, key, value);
    }

    public synchronized Object get(String processId, String key) {
        Map<String, Object> values = processes.get(processId);
        // An unknown process or key gives null.
        return values == null ? null : values.get(key);
    }

    public Object getObject(String processId, String key) {
        return get(processId, key);
    }

    public String getString(String processId, String key) {
        Object value = get(processId, key);
        // Non-string values come back through String.valueOf.
        return value == null ? null : String.valueOf(value);
    }

    public String getStoredString(String processId, String key) {
        return getString(processId, key);
    }

    public java.io.Serializable getSerializable(String processId, String key) {
        // Throws ClassCastException when the stored value is not Serializable.
        return (java.io.Serializable) get(processId, key);
    }

    public String getStringOr(String processId, String key, String def) {
        String value = getString(processId, key);
        return value == null ? def : value;
    }

    public boolean getBoolean(String processId, String key) {
        return getBoolean(processId, key, false);
    }

    public boolean getBoolean(String processId, String key, boolean def) {
        Object value = get(processId, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Other values are parsed, so only "true" in any case gives true. "yes" gives false, and
        // absent gives def.
        return value == null ? def : Boolean.parseBoolean(String.valueOf(value));
    }

    public long getLong(String processId, String key) {
        return getLong(processId, key, 0L);
    }

    public long getLong(String processId, String key, long def) {
        Object value = get(processId, key);
        // Numbers are truncated, 2.9 gives 2. Strings are parsed, "12" gives 12, while "1.5" or
        // "abc" give def.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? def : Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public Object removeStored(String processId, String key) {
        return remove(processId, key);
    }

    public int getInt(String processId, String key, int def) {
        // The cast keeps the low 32 bits, so 4294967297 gives 1.
        return (int) getLong(processId, key, def);
    }

    public synchronized Object remove(String processId, String key) {
        Map<String, Object> values = processes.get(processId);
        return values == null ? null : values.remove(key);
    }

    /**
     * Drops every value of the process at once.
     */
    public synchronized void clear(String processId) {
        processes.remove(processId);
    }
}
