package com.xiaomi.jr.sensorsdata;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import java.util.Map;

public interface SensorsDataApi {
    /**
     * 对神策sdk进行初始化
     *
     * @param context                 应用的context
     * @param superPropertiesProvider 动态公共属性提供者。详细参见{@link SuperPropertiesProvider}
     * @param releaseMode             初始化模式标记
     */
    void init(Context context, SuperPropertiesProvider superPropertiesProvider, boolean releaseMode);

    /**
     * 允许sdk发送网络请求
     */
    void enableNetworkRequest2();

    /**
     * 开启数据采集
     */
    void enableDataCollect();

    /**
     * 记录应用安装事件
     */
    void trackInstallation2();

    /**
     * 保存用户独立的string id。一般登录的时候调用
     *
     * @param cUid 用户独立的string id
     */
    void login2(String cUid);

    /**
     * 记录登录结果事件，调用该接口会发送名为Login的事件
     *
     * @param result 登录结果
     */
    void trackLogin(boolean result);

    /**
     * track，上传事件
     *
     * @param eventName   事件名称
     * @param propertyMap 事件属性
     */
    void track2(String eventName, Map<String, String> propertyMap);

    /**
     * 注册静态的公共属性。
     *
     * @param attributes 静态公共属性
     */
    void registerSuperProperties2(Map attributes);

    /**
     * 为某个view添加自定义的属性，这个方法不区分view的类型，所有的view都支持
     */
    void setViewProperties2(View view, Map<String, String> propertyMap);

    /**
     * 让webview与神策sdk打通，并禁止webview访问文件。
     */
    void showWebView(WebView webView);

    /**
     * Sends a page-view event with the given title and screen name; placeholder values fill the
     * other page properties.
     */
    void trackViewScreen2(String title, String screenName);

    /**
     * 在webview中加载神策JS SDK的初始化脚本。
     */
    void loadWebViewUrl(WebView webView);

    /**
     * 用于事件innerEventName的计时接口，开始计时。
     */
    void trackTimerStart(String innerEventName);

    /**
     * 用于事件innerEventName的计时接口，结束计时并上传事件。
     *
     * @param propertyMap 事件属性
     */
    void trackTimerEnd2(String innerEventName, Map<String, String> propertyMap);
}
