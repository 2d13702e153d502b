/*
 * Holds the app's URL scheme, navigation target names, preference-file names, and web and API
 * addresses. Base addresses go through UrlConverter.convert once at class load, and derived
 * addresses append paths to those converted bases, so they inherit whatever the conversion
 * returns. These are not compile-time constants, so they are computed in declaration order during
 * class initialisation. A derived field must therefore stay below the base it reads.
 */
package com.xiaomi.jr.scaffold.helpers;

import com.xiaomi.jr.common.utils.UrlConverter;
import com.xiaomi.jr.scaffold.SidebarConfig;

public class UrlConstants {

    public static final String SCHEME_NAME = "mifi";

    @Deprecated
    public static final String LEGACY_HOME_URL = SCHEME_NAME + "://home"; // Scheme

    public static final String BACK_TARGET = "back";
    public static final String BACK_URL_KEY = "backUrl";

    public static final String EXTERNAL_TARGET = "_external";

    public static final String HOME_TARGET = "_home";

    public static final String LOCAL_TARGET = "local";

    /**
     * Names of preference files. "user_settings" is the same file that CtaPrefs reads and writes.
     */
    public static final String USER_SETTINGS_NAME = "user_settings";
    public static final String USER_PROFILE_NAME = "user_profile";
    public static final String USER_PROFILE_WIDGET_NAME = "user_profile_widget";

    /**
     * Unlike APP_HOME_URL, this one is not passed through UrlConverter.convert, so it stays
     * exactly as written.
     */
    public static final String RAW_APP_HOME_URL = "https://api.finance.example/app/home";

    public static final String API_BASE_URL = UrlConverter.convert("https://api.finance.example/");

    public static final String MOBILE_BASE_URL = UrlConverter.convert("https://m.finance.example/");

    public static final String VEHICLE_URL = UrlConverter.convert("https://vehicle.insurer.example");

    public static final String INSURTECH_API_URL = UrlConverter.convert("https://api.insurer.example/");

    public static final String LC_URL = UrlConverter.convert("https://lc.insurer.example/");

    public static final String HELP_BASE_URL = UrlConverter.convert("https://help.finance.example/");

    public static final String PAY_BASE_URL = UrlConverter.convert("https://m.payments.example/");

    public static final String HONGDIAN_URL = UrlConverter.convert("https://m.assets.example/");

    /**
     * These two read SidebarConfig fields while this class initialises, so their values depend on
     * what those fields hold at that moment.
     */
    public static final String HELP_HOME_URL = HELP_BASE_URL + SidebarConfig.selectedItemExtra;

    public static final String HELP_LOCAL_URL = HELP_BASE_URL + SidebarConfig.selectedItemTitle;

    /**
     * The raw bases are written with a trailing slash and the appended paths start without one, so
     * joining them needs no extra separator.
     */
    public static final String LOAN_PROTOCOL_URL = API_BASE_URL + "loan/loanh5/index.html#/protocol/current";

    public static final String CANCEL_ACCOUNT_URL = HELP_BASE_URL + "activity/cancel-account";

    public static final String INFORMATION_LIST_URL = HELP_BASE_URL + "activity/information-list?from=appsettings";

    public static final String INFORMATION_EXTERNAL_URL = HELP_BASE_URL + "activity/information-external?from=appsettings";

    public static final String CANCEL_ACCOUNT_CONFIRM_URL = HELP_BASE_URL + "activity/cancel-account/confirm?ids=1_2_3_5&privacyCallback=true";

    public static final String HOT_UPDATE_INFO_URL = API_BASE_URL + "jr/api/hotUpdate/info";

    public static final String BRAND_URL = MOBILE_BASE_URL + "mp/web/brand?from=tourist_mode&_noDarkMode=true";

    public static final String VIDEO_VERIFY_URL = API_BASE_URL + "jr/api/video/verify";

    public static final String VIDEO_REVIEW_URL = API_BASE_URL + "jr/api/video/review";

    public static final String APP_MODULE_LIST_URL = API_BASE_URL + "jr/api/v2/appModuleInfoList";

    /**
     * APP_BASE_URL is itself derived, so the app pages below it are two appends away from the
     * converted API base.
     */
    public static final String APP_BASE_URL = API_BASE_URL + "app/";

    public static final String APP_HOME_URL = APP_BASE_URL + "home";

    public static final String APP_REDIRECT_URL = APP_BASE_URL + "redirect";

    public static final String MY_BASE_URL = API_BASE_URL + "my/";

    /**
     * The same string as MOBILE_BASE_URL under a second name.
     */
    public static final String MOBILE_URL = MOBILE_BASE_URL;

    public static final String LOAN_BASE_URL = API_BASE_URL + "loan/";

    public static final String INSURANCE_BASE_URL = API_BASE_URL + "insurance/";

    public static final String NOTICE_URL = API_BASE_URL + "v1/agreement/notice/v3";

    public static final String AGREE_URL = API_BASE_URL + "v1/agreement/agree/v3";

    public static final String MORE_SETTINGS_URL = APP_BASE_URL + "moresettings";

    public static final String VISITOR_MODEL_URL = APP_BASE_URL + "visitormodel";

    public static final String MINI_PROGRAM_URL = APP_BASE_URL + "miniprogram";

    public static final String BALANCE_URL = PAY_BASE_URL + "home/balance"; // 账户余额
}
