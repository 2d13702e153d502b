package com.xiaomi.jr.sensorsdata;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import org.aspectj.lang.JoinPoint;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The app's entry to SensorsData analytics: it hands every call to the implementation that the
 * app sets (until then, one that does nothing).
 */
public class SensorsTracker {
    private static final SensorsTracker sInstance = new SensorsTracker();
    private static SensorsDataApi sImpl = new NoOpSensorsData();

    public static void setImpl(SensorsDataApi impl) {
        // Null puts back the no-op implementation, so sImpl is never null.
        sImpl = impl != null ? impl : new NoOpSensorsData();
    }

    public static SensorsTracker getInstance() {
        return sInstance;
    }

    /**
     * Same instance as getInstance().
     */
    public static SensorsTracker get() {
        return sInstance;
    }

    public void init(Context context, SuperPropertiesProvider provider, boolean releaseMode) {
        sImpl.init(context, provider, releaseMode);
    }

    public void enableNetworkRequest2() {
        sImpl.enableNetworkRequest2();
    }

    public void enableDataCollect() {
        sImpl.enableDataCollect();
    }

    public void trackInstallation2() {
        sImpl.trackInstallation2();
    }

    public void login2(String userId) {
        sImpl.login2(userId);
    }

    public void trackLogin(boolean result) {
        sImpl.trackLogin(result);
    }

    public void track(String eventName, Map<String, String> properties) {
        // Null properties are sent as an empty map.
        sImpl.track2(eventName, properties != null ? properties : new HashMap<>());
    }

    public void trackEvent(String eventName, Map<String, String> properties) {
        track(eventName, properties);
    }

    public void trackPage(String title, String screenName) {
        sImpl.trackViewScreen2(title, screenName);
    }

    /**
     * This and the three methods below all register super properties the same way.
     */
    public void registerSuperProperties2(Map properties) {
        sImpl.registerSuperProperties2(properties);
    }

    public void registerSuperProperties(Map properties) {
        sImpl.registerSuperProperties2(properties);
    }

    public void registerProperties(Map properties) {
        sImpl.registerSuperProperties2(properties);
    }

    public void appendBaseProperties(Map properties) {
        sImpl.registerSuperProperties2(properties);
    }

    public void setViewProperties(View view, Map<String, String> properties) {
        sImpl.setViewProperties2(view, properties);
    }

    public void showWebView(WebView webView) {
        sImpl.showWebView(webView);
    }

    // Body of trackPage when the page aspect wraps it: the first screen name is the page's.
    static final void invokeInternal(String title, String[] screenNames, JoinPoint joinPoint) {
        // A null or empty array sends a null screen name.
        sImpl.trackViewScreen2(title, screenNames != null && screenNames.length > 0 ? screenNames[0] : null);
    }

    /**
     * Properties as JSON text, for storage; null stays null.
     */
    public static String serialize(Map<String, String> properties) {
        // Null gives null; {a=1} gives {"a":"1"}.
        return properties != null ? new JSONObject(properties).toString() : null;
    }

    public static Map<String, String> deserialize(String json) {
        if (json == null) {
            return null;
        }
        Map<String, String> properties = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns values that are not strings into text, so a number stored as 1
                // comes back as "1".
                properties.put(key, object.optString(key));
            }
        } catch (Exception e) {
            // Text that is not valid JSON gives null, not an empty map.
            return null;
        }
        return properties;
    }
}
