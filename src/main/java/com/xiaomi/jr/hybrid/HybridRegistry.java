package com.xiaomi.jr.hybrid;

import java.util.HashMap;
import java.util.Map;

/**
 * Feature name to {@link HybridPlugin} class, read by every {@link HybridActionDispatcher}. The app
 * registers its features at start; the kit's own features (com.xiaomi.jr.feature) are found by
 * name without registration, unless the app registers another class under that name.
 */
public class HybridRegistry {
    /**
     * Both maps are read and written only under the class lock.
     */
    private static final Map<String, Class<? extends HybridPlugin>> features = new HashMap<>();
    private static final Map<String, String> builtIn = new HashMap<>();

    static {
        builtIn.put("Verification", "com.xiaomi.jr.feature.verification.Verification");
        builtIn.put("Stats", "com.xiaomi.jr.feature.stats.Stats");
        builtIn.put("Storage", "com.xiaomi.jr.feature.storage.Storage");
        builtIn.put("Permission", "com.xiaomi.jr.feature.permission.Permission");
        builtIn.put("CodePay", "com.xiaomi.jr.feature.codepay.CodePay");
        builtIn.put("Stock", "com.xiaomi.jr.feature.stock.Stock");
        builtIn.put("WebView", "com.xiaomi.jr.feature.webview.WebView");
        builtIn.put("Security", "com.xiaomi.jr.feature.security.Security");
        builtIn.put("Photo", "com.xiaomi.jr.feature.photo.Photo");
        builtIn.put("Voice", "com.xiaomi.jr.feature.voice.Voice");
        builtIn.put("Identity", "com.xiaomi.jr.feature.identity.Identity");
        builtIn.put("Account", "com.xiaomi.jr.feature.account.Account");
    }

    /**
     * Overrides an earlier or built-in class for the name. Dispatchers that already hold a plugin
     * for that name keep it.
     */
    public static synchronized void register(String name, Class<? extends HybridPlugin> feature) {
        features.put(name, feature);
    }

    public static synchronized Class<? extends HybridPlugin> getFeature(String name) {
        Class<? extends HybridPlugin> feature = features.get(name);
        // A built-in class is loaded on first ask and then cached in features. A class that is
        // missing or isn't a HybridPlugin gives null, and the load is tried again next time.
        if (feature == null && builtIn.containsKey(name)) {
            try {
                feature = Class.forName(builtIn.get(name)).asSubclass(HybridPlugin.class);
                features.put(name, feature);
            } catch (ClassNotFoundException | ClassCastException e) {
                return null;
            }
        }
        return feature;
    }
}
