/*
 * Holds property key names and the two script URLs used to add the Sensors JavaScript SDK to a web
 * page. buildJsBridgeScript puts them into a single javascript: URL, which
 * SensorsDataImpl.loadWebViewUrl passes to WebView.loadUrl.
 */
package com.xiaomi.jr.sensorsdata;

public class SensorsDataConstants {
    public static final String userIdKey = "xiaomi_user_id";
    public static final String cuserIdKey = "cuserid";
    public static final String miidKey = "miid";
    public static final String downloadChannelKey = "download_channel";
    public static final String isLoginKey = "is_login";
    public static final String useSystemAccountKey = "use_system_account";
    public static final String packageNameKey = "package_name";
    public static final String deviceIdKey = "device_id";
    public static final String deviceIdTypeKey = "device_id_tpye";
    public static final String imeiMd5Key = "IMIE_MD5";
    public static final String oaidKey = "OAID";
    public static final String miuiVersionNameKey = "miuiVersionName";
    public static final String incrementalKey = "incremental";
    /**
     * Starting with // makes the URL take the scheme of the page the script runs in.
     */
    public static final String sdkScriptUrl = "//static.cdn.example/download/AppStore/09cac64d3801542d1071745598c502e9fc64e595c";
    public static final String heatmapScriptUrl = "//static.cdn.example/download/AppStore/05cac64d3801542d20717b5598e502e2fc641595c";

    /**
     * Guarded by !window.sensors, and it returns early if the sensorsDataAnalytic201505 global is
     * already set, so loading it twice into one page adds nothing. Until the real SDK arrives, the
     * stub queues calls to each listed method in sensors._q. It then adds an async script tag in
     * front of the page's first script element, so the page must already contain one. trialDataUrl
     * is placed between single quotes as is, so it must not contain a single quote.
     */
    public static String buildJsBridgeScript(String trialDataUrl) {

        return "javascript:if(!window.sensors){(function(para){" +
                "var p=para.sdk_url,n=para.name,w=window,d=document," +
                "s='script',x=null,y=null;" +
                "if(typeof(w['sensorsDataAnalytic201505'])!=='undefined')" +
                "{return false}" +
                ("w['sensorsDataAnalytic201505']=n;" +
                        "w[n]=w[n]||function(a){return function()" +
                        "{(w[n]._q=w[n]._q||[]).push([a,arguments])}};") +
                "var ifs=['track','quick','register','registerPage','registerOnce'," +
                "'trackSignup','trackAbtest','setProfile','setOnceProfile','appendProfile'," +
                "'incrementProfile','deleteProfile','unsetProfile','identify','login','logout'," +
                "'trackLink','clearAllRegister','getAppStatus'];" +
                "for(var i=0;i<ifs.length;i++){w[n][ifs[i]]=w[n].call(null,ifs[i])}" +
                "if(!w[n]._t){" +
                "x=d.createElement(s),y=d.getElementsByTagName(s)[0];x.async=1;x.src=p;" +
                "x.setAttribute('charset','UTF-8');" +
                "y.parentNode.insertBefore(x,y);" +
                "w[n].para=para}})" +
                "({sdk_url:'" + sdkScriptUrl + "'," +
                "heatmap_url:'" + heatmapScriptUrl + "'," +
                "name:'sensors'," +
                "use_app_track: true," +
                "show_log: false," +
                "heatmap:{clickmap: 'default', scroll_notice_map: 'not_collect'}," +
                "server_url:'" + trialDataUrl + "'" +
                "});" +
                "sensors" +
                ".quick('autoTrack');" +
                "}";
    }
}
