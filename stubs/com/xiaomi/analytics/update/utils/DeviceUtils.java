// Stand-in for the MIUI analytics SDK's DeviceUtils: facts of the device for the update request.
package com.xiaomi.analytics.update.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

public class DeviceUtils {
    public static String getDevice() {
        return Build.DEVICE;
    }

    public static String getFirmware() {
        return Build.VERSION.INCREMENTAL;
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? HashUtils.md5(id) : "";
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getRegion() {
        return Locale.getDefault().getCountry();
    }

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }
}
