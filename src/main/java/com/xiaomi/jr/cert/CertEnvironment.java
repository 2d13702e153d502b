/*
 * Sets the shared flag that picks staging or production certification settings.
 */
package com.xiaomi.jr.cert;

import com.xiaomi.jr.common.FlagSettings;

public class CertEnvironment {
    public static void setStagingMode(boolean isStaging) {
        FlagSettings.firstFlag = isStaging;
    }
}
