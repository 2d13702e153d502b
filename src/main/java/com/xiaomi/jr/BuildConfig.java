package com.xiaomi.jr;

/**
 * Build facts of the app. BUNDLE_LIST names, separated by ";", the packages of the payment
 * bundles that the payment framework starts (BundleManager reads it by reflection); each has a
 * BuildConfig with its BUNDLE_NAME and, when it has one, its BUNDLE_ACTIVATOR.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.xiaomi.jr";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final String BUNDLE_LIST = "com.norlatix.core;com.norlatix.common;com.norlatix.account;"
            + "com.norlatix.push;com.norlatix.wallet.platform;com.norlatix.wallet.ucashier;"
            + "com.norlatix.counter;com.norlatix.codepay;com.norlatix.fingerprint;com.norlatix.tsm;"
            + "com.norlatix.bindcard;com.norlatix.bankcard;com.norlatix.cardlist;com.norlatix.balance;"
            + "com.norlatix.transfer;com.norlatix.installment;com.norlatix.autopay;com.norlatix.authority;"
            + "com.norlatix.eid;com.norlatix.idnfc;com.norlatix.facelive;com.norlatix.ocr;com.norlatix.info;"
            + "com.norlatix.traderecord";
}
