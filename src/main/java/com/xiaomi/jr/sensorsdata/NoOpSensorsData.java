/*
 * Implements each SensorsDataApi method with an empty body, so callers can hold a SensorsDataApi
 * and call init, tracking, login and WebView methods with no effect and nothing sent anywhere.
 * Being package-private, it can only be created from inside com.xiaomi.jr.sensorsdata.
 */
package com.xiaomi.jr.sensorsdata;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import java.util.Map;

/**
 * 空实现。
 */
class NoOpSensorsData implements SensorsDataApi {

    @Override
    public void trackInstallation2() {

    }

    /**
     * The context and provider are ignored, so the other methods work the same whether or not init
     * was called.
     */
    @Override
    public void init(Context context, SuperPropertiesProvider superPropertiesProvider, boolean debugMode) {

    }

    @Override
    public void login2(String cuid) {

    }

    @Override
    public void trackViewScreen2(String title, String screenName) {

    }

    @Override
    public void loadWebViewUrl(WebView webView) {

    }

    @Override
    public void track2(String eventName, Map<String, String> propertyMap) {

    }

    @Override
    public void registerSuperProperties2(Map propertyMap) {

    }

    @Override
    public void setViewProperties2(View view, Map<String, String> propertyMap) {

    }

    @Override
    public void showWebView(WebView webView) {

    }

    @Override
    public void trackTimerStart(String innerEventName) {

    }

    @Override
    public void trackTimerEnd2(String innerEventName, Map<String, String> propertyMap) {

    }

    @Override
    public void trackLogin(boolean result) {

    }

    @Override
    public void enableNetworkRequest2() {

    }

    @Override
    public void enableDataCollect() {

    }
}
