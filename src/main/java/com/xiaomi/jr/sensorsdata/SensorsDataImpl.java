/*
 * Sends analytics calls to the Sensors Analytics SDK through SensorsDataAPI.sharedInstance(). init
 * has to run first, because it starts that shared instance. It starts with data collection
 * disabled and network requests off, so enableDataCollect and enableNetworkRequest2 must be called
 * before events are collected and uploaded. The event methods put the caller's map on top of the
 * SDK preset properties in one JSONObject. trackFragment goes through UncheckedExceptionAspect by
 * way of TrackFragmentClosure, which calls back into trackFragmentInternal.
 */
package com.xiaomi.jr.sensorsdata;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsAnalyticsAutoTrackEventType;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xiaomi.jr.common.opt.UncheckedException;
import com.xiaomi.jr.common.opt.UncheckedExceptionAspect;
import com.xiaomi.jr.common.utils.MifiLog;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsDataImpl implements SensorsDataApi {

    private static final String SERVER_URL = "https://data.analytics.example/sa?project=default";
    private static final String DEBUG_SERVER_URL = "https://data.analytics.example/sa?project=default";

    private static final String TAG = "BaseSensorsDataImpl";


    /**
     * 2 * 60 * 1000 = 120000 ms, two minutes; init applies it only for a single package name.
     */
    private static final int FLUSH_INTERVAL = 2 * 60 * 1000;

    private boolean debugMode;

    @Override
    public void trackInstallation2() {
        // Only SecurityException is caught here; any other exception reaches the caller.
        try {
            SensorsDataAPI.sharedInstance().trackInstallation("AppInstall");
        } catch (SecurityException se) {
            se.printStackTrace();
        }
    }

    @Override
    public void login2(String str) {
        try {
            SensorsDataAPI.sharedInstance().login(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackTimerStart(String event) {
        try {
            SensorsDataAPI.sharedInstance().trackTimerStart(event);
        } catch (Exception e) {
            MifiLog.e(TAG, "track timer start error , event : " + event, e);
        }
    }

    @Override
    public void trackTimerEnd2(String event, Map<String, String> propertyMap) {
        try {
            // Starts from the preset properties; put replaces a value, so a caller key with the
            // same name as a preset key overwrites it. A null propertyMap throws at the loop and
            // ends in the catch, which only logs and sends no event.
            JSONObject jsonObject = SensorsDataAPI.sharedInstance().getPresetProperties();
            for (String key : propertyMap.keySet()) {
                jsonObject.put(key, propertyMap.get(key));
            }
            SensorsDataAPI.sharedInstance().trackTimerEnd(event, jsonObject);

        } catch (Exception e) {
            MifiLog.e(TAG, "track timer end error , event : " + event, e);
        }
    }

    @Override
    public void registerSuperProperties2(Map propertyMap) {
        JSONObject jsonObject = new JSONObject(propertyMap);
        SensorsDataAPI.sharedInstance().registerSuperProperties(jsonObject);

    }

    @Override
    public void setViewProperties2(View view, Map<String, String> propertyMap) {
        JSONObject jsonObject = new JSONObject(propertyMap);
        SensorsDataAPI.sharedInstance().setViewProperties(view, jsonObject);
    }

    @Override
    public void enableNetworkRequest2() {
        // Turns back on the network requests that init switched off just after starting the SDK.
        SensorsDataAPI.sharedInstance().enableNetworkRequest(true);

    }

    @Override
    public void enableDataCollect() {
        SensorsDataAPI.sharedInstance().enableDataCollect();
    }

    @Override
    public void showWebView(WebView webView) {
        if (webView != null) {
            // File access is switched off before the SDK gets the WebView; a null WebView skips
            // this step but is still passed on.
            webView.getSettings().setAllowFileAccess(false);
        }
        SensorsDataAPI.sharedInstance().showUpWebView(webView, false, true);
    }

    @Override
    public void trackViewScreen2(String title, String screenName) {
        try {
            JSONObject topJSONObject = new JSONObject();
            // Fills the $title and $screen_name keys and also adds custom keys, with "N/A" as the
            // value for the element and area fields; the URL argument of trackViewScreen is null.
            topJSONObject.put("$title", title)
                    .put("$screen_name", screenName)
                    .put("screen_title", title)
                    .put("element_id", "N/A")
                    .put("element_position", "N/A")
                    .put("screen_area", "N/A")
                    .put("stat", "N/A");

            SensorsDataAPI.sharedInstance().trackViewScreen(null, topJSONObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadWebViewUrl(WebView webView) {
        // The page script reports to SERVER_URL. The same javascript: string goes both to loadUrl
        // and to SensorsDataAutoTrackHelper.loadUrl2. Unlike showWebView, this method needs a
        // non-null webView.
        String buildJsBridgeScript = SensorsDataConstants.buildJsBridgeScript(SERVER_URL);
        webView.loadUrl(buildJsBridgeScript);
        SensorsDataAutoTrackHelper.loadUrl2(webView, buildJsBridgeScript);
    }

    @Override
    public void init(Context context, SuperPropertiesProvider superPropertiesProvider, boolean debugMode) {
        // Stored before the try block, so the flag is kept even if starting the SDK fails.
        this.debugMode = debugMode;
        try {
            SAConfigOptions sAConfigOptions = new SAConfigOptions(SERVER_URL);

            // 开启自动采集,包括AppStart、AppEnd、AppClick、AppViewScreen、AppCrash事件
            sAConfigOptions.setAutoTrackEventType(SensorsAnalyticsAutoTrackEventType.APP_START | SensorsAnalyticsAutoTrackEventType.APP_END | SensorsAnalyticsAutoTrackEventType.APP_CLICK | SensorsAnalyticsAutoTrackEventType.APP_VIEW_SCREEN)
                    .enableLog(false)
                    //开启crash采集功能。
                    .enableTrackAppCrash()
                    // 关闭 JSBridge 功能
                    .enableJavaScriptBridge(false)
                    // 初始化时先不采集数据，调用 enableDataCollect() 后才开始采集
                    .disableDataCollect();
            // TextUtils.equals counts a null package name as a mismatch, so the default flush
            // interval stays.
            if (TextUtils.equals(context.getPackageName(), "com.norlatix.wallet")) {
                sAConfigOptions.setFlushInterval(FLUSH_INTERVAL);
            }
            SensorsDataAPI.startWithConfigOptions(context, sAConfigOptions);
            // Can only follow startWithConfigOptions, which creates the shared instance. Uploads
            // stay off until enableNetworkRequest2 is called.
            SensorsDataAPI.sharedInstance().enableNetworkRequest(false);
            SensorsDataAPI.sharedInstance().trackFragmentAppViewScreen();
            // Runs last inside the try block, so any earlier failure means the dynamic properties
            // are never registered; the exception is printed and swallowed.
            registerDynamicSuperProperties2(superPropertiesProvider);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerDynamicSuperProperties2(SuperPropertiesProvider superPropertiesProvider) {

        // The SDK calls the provider's getDynamicSuperProperties for each property lookup. A null
        // provider makes this method reference throw NullPointerException, which init's catch
        // swallows.
        SensorsDataAPI.sharedInstance().registerDynamicSuperProperties(superPropertiesProvider::getDynamicSuperProperties);
    }

    @Override
    public void trackLogin(boolean result) {
        try {
            JSONObject jsonObject = SensorsDataAPI.sharedInstance().getPresetProperties();
            // true gives "succeed" and false gives "failed", added on top of the preset
            // properties.
            jsonObject.put("login_result", result ? "succeed" : "failed");
            SensorsDataAPI.sharedInstance().track("Login", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void track2(String eventName, Map<String, String> propertyMap) {
        // A null map sends nothing at all; an empty map still sends the event with only the preset
        // properties.
        if (propertyMap == null) {
            return;
        }
        try {
            JSONObject jsonObject = SensorsDataAPI.sharedInstance().getPresetProperties();
            for (String key : propertyMap.keySet()) {
                jsonObject.put(key, propertyMap.get(key));
            }
            SensorsDataAPI.sharedInstance().track(eventName, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 记录fragment的页面浏览事件，经由切面执行以捕获未检查异常
     */
    @UncheckedException
    public static void trackFragment(Fragment fragment) {
        // The join point is built for a static method, with no this or target, and the fragment as
        // its argument. The state array order, fragment then join point, must match the indexes
        // TrackFragmentClosure.run reads.
        JoinPoint jps = Factory.makeJP(trackFragmentJoinPoint, null, null, fragment);
        UncheckedExceptionAspect aspect = UncheckedExceptionAspect.aspectOf();
        Object[] parameters = new Object[]{fragment, jps};
        TrackFragmentClosure tfc = new TrackFragmentClosure(parameters);
        aspect.aroundExecUncheckedExceptionMethod(tfc.linkClosureAndJoinPoint(65536));
    }

    public static void ignoreView2(View view, boolean containChild) {
        SensorsDataAPI.sharedInstance().ignoreView(view, containChild);
    }

    /**
     * Does the actual tracking, and is reached only through TrackFragmentClosure.run once the
     * aspect lets the closure proceed.
     */
    static final void trackFragmentInternal(Fragment fragment, JoinPoint jp) {
        SensorsDataAPI.sharedInstance().trackViewScreen(fragment);
    }

    public static void ignoreAutoTrackActivity2(Class<?> activity) {
        SensorsDataAPI.sharedInstance().ignoreAutoTrackActivity(activity);
    }

    public static void ignoreViewType2(Class clazz) {
        SensorsDataAPI.sharedInstance().ignoreViewType(clazz);
    }

    /**
     * Filled by the static initializer when the class loads, so it is set before any trackFragment
     * call uses it.
     */
    private static JoinPoint.StaticPart trackFragmentJoinPoint;

    private static void initJoinPoints() {
        Factory factory = new Factory("BaseSensorsDataImpl.java", SensorsDataImpl.class);
        trackFragmentJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("9", "trackFragment", "com.xiaomi.jr.sensorsdata.BaseSensorsDataImpl", "androidx.fragment.app.Fragment", "appFragment", "", "void"), 109);

    }

    static {
        initJoinPoints();
    }


}
