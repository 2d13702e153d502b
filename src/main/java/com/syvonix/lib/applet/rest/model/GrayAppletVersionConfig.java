package com.syvonix.lib.applet.rest.model;

import java.io.Serializable;

/** One key and value the store uses to pick an applet's gray-release version (device model, network type, ...). */
public class GrayAppletVersionConfig implements Serializable {

    private final String key;
    /**
     * An Object, so the value can be a string, number or boolean. It must also be Serializable for
     * the config to serialize.
     */
    private final Object value;

    public GrayAppletVersionConfig(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        // For example, key "model" and value 3 give "model=3". A null value prints as "null".
        return key + "=" + value;
    }
}
