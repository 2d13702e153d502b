package com.norlatix.hybrid.feature;

import java.util.HashMap;
import java.util.Map;

/**
 * The features of the payment web page by name (as norlatix_sdk_hybrid_config declares them) and
 * the classes that serve them. The hybrid manager looks a feature's class up here (getInstance() gives the
 * table, getFeatureClassName(name) the class name, or null for an unknown feature).
 */
public final class HybridFeatureTable {
    private static final HybridFeatureTable INSTANCE = new HybridFeatureTable();

    private final Map<String, String> features = new HashMap<>();

    private HybridFeatureTable() {
        features.put("Navigator", NavigatorFeature.class.getName());
        features.put("SmsCaptcha", SmsCaptchaFeature.class.getName());
        features.put("WebView", WebViewFeature.class.getName());
    }

    public static HybridFeatureTable getInstance() {
        return INSTANCE;
    }

    public String getFeatureClassName(String name) {
        return features.get(name);
    }
}
