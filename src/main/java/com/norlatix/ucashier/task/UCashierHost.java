/*
 * Holds the cashier's base URL and channel for the current SDK environment, staging or production,
 * and builds request URLs from that base. The values are set once when the class loads and again
 * on each reload call.
 */
package com.norlatix.ucashier.task;

import com.norlatix.sdk.common.data.SdkEnvironment;
import com.norlatix.sdk.common.utils.Utils;

/**
 * 收银台host管理类，管理正式环境与测试环境的切换
 */
public class UCashierHost {

    private static final String TAG = "UCashierHostManager";

    private static final String PROD_CHANNEL = "mipaycom";
    private static final String STAGING_CHANNEL = "s_mipaycom";

    public static final String PROD_BASE_URL = "https://api.payhost.example/";
    public static final String STAGING_BASE_URL = "http://staging.api.payhost.example";

    private static String baseUrl;

    private static String channel;

    static {
        applyEnvironment();
    }

    private UCashierHost() {
    }

    public static String buildUrl(String path) {
        return Utils.joinUrl(baseUrl, path);
    }

    private static void applyEnvironment() {
        if (SdkEnvironment.isStaging()) {
            baseUrl = STAGING_BASE_URL;
            channel = STAGING_CHANNEL;
        } else {
            baseUrl = PROD_BASE_URL;
            channel = PROD_CHANNEL;
        }
        // The payment HTTP layer's host setting (BaseConfig.apiHost()) points the cashier at
        // another server too, a local one in tests.
        String host = System.getProperty("norlatix.api.host");
        // The system property replaces only the base URL; the channel still follows the staging
        // flag.
        if (host != null) {
            baseUrl = host;
        }
    }

    /**
     * Call this after the environment changes, since buildUrl and getChannel keep serving the
     * values read earlier.
     */
    public static void reload() {
        applyEnvironment();
    }

    public static String getChannel() {
        return channel;
    }

}
