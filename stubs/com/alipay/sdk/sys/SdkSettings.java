package com.alipay.sdk.sys;

import android.content.Context;

/**
 * Stand-in for the Alipay SDK's settings holder (an internal class the served
 * com.alipay.sdk:alipaysdk-android aar lacks): it keeps the application context once init runs.
 */
public final class SdkSettings {
    private static final SdkSettings INSTANCE = new SdkSettings();
    private Context context;

    private SdkSettings() {
    }

    public static SdkSettings getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (this.context == null && context != null) {
            this.context = context.getApplicationContext();
        }
    }

    public synchronized Context getContext() {
        return context;
    }
}
