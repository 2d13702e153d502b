/*
 * Holds shared string keys, scheme names and key suffixes for URL parameters, plus one mutable
 * static debug switch.
 */
package com.xiaomi.jr.common.utils;

/**
 * Constants about url related with native page
 */
public class UrlParams {
    /**
     * Not final, so any code can change it at runtime; it is false until set.
     */
    public static boolean sDebugMode = false;

    public static final  String KEY_FROM = "from";
    public static final String KEY_LOCAL = "local";
    public static final  String KEY_FILE = "file";
    public static final String KEY_LOCAL_RESOURCE = "localresource";
    public static final String KEY_MIFI_RESOURCE = "mifi.resource";
    public static final String KEY_MIUI_FILE = "miuifile";
    public static final String KEY_PHOTO = "photo";
    public static final String KEY_PHOTO_TEMP = "photo_temp";
    /**
     * These are bare scheme names with no "://" separator.
     */
    public static final String SCHEME_HTTP = "http";
    public static final String SCHEME_HTTPS = "https";
    public static final String KEY_URL = "url";
    public static final String KEY_TITLE = "title";
    public static final String KEY_EXTRAS = "extras";
    public static final String KEY_FALLBACK = "fallback";
    /**
     * The suffix constants here and below begin with an underscore and are fragments of keys, not
     * complete keys.
     */
    public static final String KEY_FALLBACK_SUFFIX = "_fallback";
    public static final String KEY_NO_AD_MIFI = "no_ad_mifi";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_C_USER_ID = "cUserId";
    public static final String KEY_SERVICE_TOKEN = "serviceToken";
    public static final String KEY_PH_SUFFIX = "_ph";
    public static final String KEY_SLH_SUFFIX = "_slh";
    public static final String KEY_SERVICE_TOKEN_SUFFIX = "_serviceToken";
    public static final String KEY_USER_PROFILE = "user_profile";
}
