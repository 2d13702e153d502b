package com.xiaomi.jr.hybrid;

import java.util.HashMap;
import java.util.Map;

/**
 * Feature name to {@link HybridPlugin} class, filled at app start and read by every
 * {@link HybridActionDispatcher}.
 */
public class HybridRegistry {
    private static final Map<String, Class<? extends HybridPlugin>> features = new HashMap<>();

    public static synchronized void register(String name, Class<? extends HybridPlugin> feature) {
        features.put(name, feature);
    }

    public static synchronized Class<? extends HybridPlugin> getFeature(String name) {
        return features.get(name);
    }
}
