package com.norlatix.hybrid.feature;

import java.util.HashMap;
import java.util.Map;

/**
 * The features of the payment web page by name (as norlatix_sdk_hybrid_config declares them) and
 * the classes that serve them. The hybrid manager looks a feature's class up here (a() gives the
 * table, a(name) the class name, or null for an unknown feature).
 */
public final class b_2 {
    private static final b_2 INSTANCE = new b_2();

    /**
     * Filled only in the constructor and never changed after.
     */
    private final Map<String, String> features = new HashMap<>();

    private b_2() {
        // Names are matched exactly and case-sensitively: "WebView" is found, but "webview" is
        // not.
        features.put("Navigator", NavigatorFeature.class.getName());
        features.put("SmsCaptcha", SmsCaptchaFeature.class.getName());
        features.put("WebView", WebViewFeature.class.getName());
    }

    public static b_2 a() {
        return INSTANCE;
    }

    public String a(String name) {
        // An unknown or null name gives null.
        return features.get(name);
    }
}
