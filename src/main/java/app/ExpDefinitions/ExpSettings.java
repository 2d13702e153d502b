package app.ExpDefinitions;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters an experiment gives to the requests that fall into it.
 */
public class ExpSettings {
    /**
     * A key that was never put reads back as null.
     */
    private final Map<String, String> values = new HashMap<>();

    /**
     * Returns this instance, so puts can be chained; a repeated key replaces the earlier value.
     */
    public ExpSettings put(String key, String value) {
        values.put(key, value);
        return this;
    }

    public String get(String key) {
        return values.get(key);
    }

    /**
     * The live map, not a copy: changes made through it show in get.
     */
    public Map<String, String> asMap() {
        return values;
    }
}
