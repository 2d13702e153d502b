/*
 * URL templates for the privacy policy and user agreement pages, plus a login tag string.
 */
package com.xiaomi.jr.app.accounts;

public class UrlConstants {
    /**
     * Each %s is a format placeholder. The two login templates take a locale value; the two
     * finance templates take the app value, then the from value.
     */
    public static final String PRIVACY_URL_LOCALE = "https://login.example/about/protocol/privacy?_locale=%s";
    public static final String AGREEMENT_URL_LOCALE = "https://login.example/about/protocol/agreement?_locale=%s";

    public static final String PRIVACY_URL_JR = "https://finance.example/uc/s/app_setting/agreements/privacy_latest.html?app=%s&_external=true&from=%s";
    public static final String AGREEMENT_URL_JR = "https://finance.example/uc/s/app_setting/agreements/agreement_latest.html?app=%s&_external=true&from=%s";

    public static final String LOGIN_TAG = "account_login";
}
