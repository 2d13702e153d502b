package com.braneto.internal.hybrid;

import java.util.Map;

/**
 * Reads a {@link Config}; params may add values to the parsed features.
 */
public interface ConfigParser {
    /**
     * params may be null; both parsers report failures as HybridException code 201.
     */
    Config parse(Map<String, String> params) throws HybridException;
}
