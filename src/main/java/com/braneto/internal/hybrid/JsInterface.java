package com.braneto.internal.hybrid;

import android.webkit.JavascriptInterface;

/**
 * The page's bridge to the hybrid features: page JS calls config, lookup and invoke on this
 * object, which hands them to the manager.
 */
public class JsInterface {
    public static final String INTERFACE_NAME = "BranetoJsBridge";

    private final HybridManager mManager;

    public JsInterface(HybridManager manager) {
        mManager = manager;
    }

    /**
     * These methods run on a WebView background thread, not the main thread; results reach JS as
     * strings.
     */
    @JavascriptInterface
    public String config(String rawConfig) {
        return mManager.config(rawConfig);
    }

    @JavascriptInterface
    public String lookup(String feature, String action) {
        return mManager.lookup(feature, action);
    }

    @JavascriptInterface
    public String invoke(String feature, String action, String rawParams, String jsCallback) {
        // jsCallback is passed on unchanged.
        return mManager.invoke(feature, action, rawParams, jsCallback);
    }
}
