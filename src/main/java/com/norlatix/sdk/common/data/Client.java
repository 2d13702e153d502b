package com.norlatix.sdk.common.data;

import android.content.Context;
import android.os.Build;

import com.norlatix.common.data.DeviceInfo;
import com.norlatix.common.util.MiuiUtils;

/**
 * The device and app facts that the payment SDK sends with its requests, read through
 * DeviceInfo.
 */
public final class Client {
    private Client() {
    }

    public static void init(Context context) {
        DeviceInfo.init(context);
    }

    public static String getLanguage() {
        return DeviceInfo.getLanguage();
    }

    public static String getCountry() {
        return DeviceInfo.getCountry();
    }

    public static int getNetworkType(Context context) {
        return DeviceInfo.getNetworkType();
    }

    public static boolean isNetworkMetered(Context context) {
        return DeviceInfo.isNetworkMetered();
    }

    public static boolean isLaterThanHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isMiui(Context context) {
        return MiuiUtils.isMiui();
    }

    public static int getMiuiUiVersionCode() {
        return MiuiUtils.getVersionCode();
    }

    public static TelephonyInfo getTelephonyInfo() {
        return new TelephonyInfo();
    }

    public static AppInfo getAppInfo() {
        return new AppInfo(DeviceInfo.getAppInfo());
    }

    /** The IMEI needs a permission apps no longer get; its digest stays empty. */
    public static class TelephonyInfo {
        public String getMd5Imei() {
            return "";
        }
    }

    public static class AppInfo {
        private final DeviceInfo.AppInfo info;

        AppInfo(DeviceInfo.AppInfo info) {
            this.info = info;
        }

        public String getPackage() {
            return info.getPackageName();
        }

        public String getSignature() {
            return info.getApkSign();
        }

        public String getVersion() {
            return info.getVersionName();
        }

        public int getVersionCode() {
            return info.getVersionCode();
        }
    }
}
