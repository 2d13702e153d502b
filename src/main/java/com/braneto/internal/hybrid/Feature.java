/*
 * Holds a named feature with string key/value parameters, kept in a HashMap that setParam and
 * clearParams change in place.
 */
package com.braneto.internal.hybrid;

import java.util.HashMap;
import java.util.Map;

public class Feature {
    private String name;

    private Map<String, String> params = new HashMap<String, String>();

    public void clearParams() {
        params.clear();
    }

    public String getName() {
        return name;
    }

    public String getParam(String key) {
        return params.get(key);
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller show up in later getParam
     * calls.
     */
    public Map<String, String> getParams() {
        return params;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
