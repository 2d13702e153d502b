package com.xiaomi.jr.antifraud;

import android.content.Context;

import device.InstallationId;

/**
 * The device id sent with risk-controlled requests (the installation id of the app).
 */
public class AntiFraudInitializer {
    private static volatile Context appContext;

    public static void init(Context context) {
        // Keeps the application context, so this static field never holds an activity.
        appContext = context.getApplicationContext();
    }

    /** Null until init ran. */
    public static String getDeviceId() {
        // Read once into a local, so the null check and the call see the same value.
        Context context = appContext;
        return context != null ? InstallationId.getInstallationId(context) : null;
    }
}
