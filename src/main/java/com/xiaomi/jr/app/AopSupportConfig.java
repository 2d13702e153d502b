/*
 * Holds app-wide configuration as mutable static fields. When the class loads, it also adds the
 * scaffold's linkable activity and the settings activity to SidebarConfig's shared visible-items
 * list.
 */
package com.xiaomi.jr.app;

import android.util.Log;

import com.xiaomi.jr.app.settings.SettingsActivity;
import com.xiaomi.jr.scaffold.LinkableActivity;
import com.xiaomi.jr.scaffold.SidebarConfig;

import java.util.Arrays;

public class AopSupportConfig extends SidebarConfig {

    static {
        // Runs once, when the class is first initialized, so the two names enter the list only if
        // something touches this class.
        SidebarConfig.visibleItems.add(LinkableActivity.class.getName());
        SidebarConfig.visibleItems.add(SettingsActivity.class.getName());
        Log.i("TestAop", "---- support-list=" + Arrays.toString(SidebarConfig.visibleItems.toArray()));
    }

    /**
     * These fields are public, static and not final, so any code may replace the defaults at run
     * time; fields without an initializer start as null or false.
     */
    public static String HOMEPAGE_URL = "http://www.portal.example/";
    public static String termsUrl;
    public static String privacyUrl;
    public static String aboutUrl = "http://www.portal.example/about";
    public static String supportUrl;
    public static String feedbackUrl;
    public static boolean debugEnabled;
    public static boolean testEnabled;
    public static String buildChannel;
    public static String channelName;
    public static String sdkVersion;
    public static String appKey;
    public static String appSecret;
    public static String extraConfig;

    //默认值
    public static String DEFAULT_VALUE = "__DEFAULT__";
    public static String packageFilter;

    // Keys of the mini-program SDK and the WeChat app id; the release build sets them, none here.
    public static String FINAPPLET_SDK_KEY;
    public static String FINAPPLET_SDK_SECRET;
    public static String FINAPPLET_SDK_SECRET_V2;
    public static String WECHAT_APP_ID;

    // On MIUI the system's account is offered for login.
    public static boolean useSystemAccount = true;
}
