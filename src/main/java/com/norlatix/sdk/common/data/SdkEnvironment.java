/*
 * Holds process-wide debug, staging and account-preview switches. Each answer is true if a runtime
 * flag set through enableDebug or setStaging is on, or if a marker file existed when the class was
 * loaded.
 */
package com.norlatix.sdk.common.data;

import java.io.File;

public final class SdkEnvironment {
    /**
     * The marker files are checked once, at class initialisation. Creating or deleting a marker
     * later changes nothing until the process restarts.
     */
    private static final boolean STAGING = new File("/data/system/server_staging").exists();
    private static final boolean ACCOUNT_PREVIEW = new File("/data/system/xiaomi_account_preview").exists();
    public static final boolean DEBUG = new File("/data/system/payment_debug").exists();

    private static boolean sIsDebug = false;
    private static boolean sIsStaging = false;

    private SdkEnvironment() {
    }

    public static void enableDebug(boolean enable) {
        SdkEnvironment.sIsDebug = enable;
    }

    public static boolean isAccountPreview() {
        return sIsStaging || ACCOUNT_PREVIEW;
    }

    public static boolean isDebug() {
        return sIsDebug || DEBUG;
    }

    public static boolean isStaging() {
        return sIsStaging || STAGING;
    }

    public static void setStaging(boolean enable) {
        SdkEnvironment.sIsStaging = enable;
    }
}
