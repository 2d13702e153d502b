package com.xiaomi.jr.app.apkdist;

import com.xiaomi.jr.scaffold.helpers.UrlConstants;

/**
 * Addresses of the app's own pages and services.
 */
public class AppUrlConfig {
    /**
     * Built once when this class loads; the host address is the help base, not the app base.
     */
    public static final String APP_HOST_URL = UrlConstants.HELP_BASE_URL;

    public static final String PROFILE_URL = UrlConstants.APP_BASE_URL + "profile";

    public static final String PASSPORT_PROFILE_URL = UrlConstants.APP_BASE_URL + "passport/profile";

    public static final String LOGIN_URL = UrlConstants.APP_BASE_URL + "login";

    public static final String SPLASH_SCREEN_API_URL = UrlConstants.API_BASE_URL + "jr/api/splashScreen";
}
