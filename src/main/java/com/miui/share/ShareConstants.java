/*
 * Holds URL scheme names, keys for the share configuration Bundle, and request codes as constants
 * in a class that cannot be instantiated.
 */
package com.miui.share;

public class ShareConstants {
    /** Url Scheme */
    public static final String SCHEME_HTTP = "http";
    public static final String SCHEME_HTTPS = "https";

    /** Configuration Key */
    public static final String SHARE_CONFIG_KEY_QQ_APP_ID = "qq_app_id";
    public static final String SHARE_CONFIG_KEY_WECHAT_APP_ID = "wechat_app_id";
    // SHARE_CONFIG_KEY_WEIBO Configuration
    public static final String SHARE_CONFIG_KEY_WEIBO_APP_KEY = "weibo_app_key";
    public static final String SHARE_CONFIG_KEY_WEIBO_REDIRECT_URL = "weibo_redirect_url";
    public static final String SHARE_CONFIG_KEY_WEIBO_SCOPE = "weibo_scope";
    /**
     * These keys name entries in the configuration Bundle that MiuiShare passes on to the chooser
     * activity and to each delegate's constructor.
     */
    public static final String SHARE_CONFIG_KEY_SHARE_CHOOSER_TITLE = "share_chooser_title";
    public static final String SHARE_CONFIG_KEY_SHARE_PROVIDER_LIST = "share_provider_list";
    public static final String SHARE_CONFIG_KEY_SHARE_MORE_PROVIDER = "share_more_provider";

    /** Request Code */
    public static final int WEIBO_SDK_SHARE_REQUEST_CODE = 10001;
    public static final int WEIBO_SDK_AUTH_REQUEST_CODE = 32973;

    /**
     * Private so the class serves only as a constant holder.
     */
    private ShareConstants() {

    }
}
