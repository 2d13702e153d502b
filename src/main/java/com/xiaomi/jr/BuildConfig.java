package com.xiaomi.jr;

/**
 * Build constants of the app package. BUNDLE_LIST names, separated by ';', the payment bundles
 * (packages holding a BuildConfig with BUNDLE_NAME and BUNDLE_ACTIVATOR) that BundleManager loads.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.xiaomi.jr";
    public static final String BUILD_TYPE = "release";
    public static final String BUNDLE_LIST = "com.norlatix.core;com.norlatix.common;com.norlatix.account;"
            + "com.norlatix.push;com.norlatix.wallet.platform;com.norlatix.wallet.ucashier;com.norlatix.counter;"
            + "com.norlatix.codepay;com.norlatix.fingerprint;com.norlatix.tsm;com.norlatix.traderecord;"
            + "com.norlatix.balance;com.norlatix.cardlist;com.norlatix.bindcard;com.norlatix.bankcard;"
            + "com.norlatix.eid;com.norlatix.authority;com.norlatix.facelive;com.norlatix.autopay;"
            + "com.norlatix.installment;com.norlatix.ocr;com.norlatix.transfer;com.norlatix.info;com.norlatix.idnfc";
}
