// Stand-in for the MIUI analytics SDK's SdkManager: the version of the analytics core the app runs (the built-in one here).
package com.xiaomi.analytics.update;

import android.content.Context;

public class SdkManager {
    private static SdkManager sInstance;

    public static synchronized SdkManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SdkManager();
        }
        return sInstance;
    }

    public AppVersion getCurrentVersion() {
        return UpdateConfig.version;
    }
}
