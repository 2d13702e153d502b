package com.norlatix.common.data;

/**
 * Build settings of the payment module: this is a release build against the production servers.
 * apiHost(), when the system property "norlatix.api.host" is set, points the payment HTTP layer at
 * another server (a local one in tests).
 */
public class BaseConfig {
    /**
     * These are compile-time constants, so code guarded by a false one is compiled out.
     */
    public static final boolean DEBUG = false;

    public static final boolean STAGING = false;
    /**
     * IS_STAGING and isStaging are STAGING under other names, as isTestEnv is IS_TEST.
     */
    public static final boolean IS_STAGING = STAGING;
    public static final boolean isStaging = STAGING;

    public static final boolean IS_TEST = false;
    public static final boolean isTestEnv = IS_TEST;

    /** The polls of a pending result wait the longer intervals outside staging. */
    public static final boolean USE_LONG_INTERVALS = !STAGING;

    /** Read on each call, so a host set after the payment classes have loaded still counts. */
    public static String apiHost() {
        // Returns null when the property is not set.
        return System.getProperty("norlatix.api.host");
    }
}
