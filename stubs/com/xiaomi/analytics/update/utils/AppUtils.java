// Stand-in for the MIUI analytics SDK's AppUtils.
package com.xiaomi.analytics.update.utils;

import android.content.Context;

public class AppUtils {
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
