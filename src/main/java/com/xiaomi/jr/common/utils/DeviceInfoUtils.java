package com.xiaomi.jr.common.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.xiaomi.jr.common.AppInfoHolder;

import org.aspectj.lang.JoinPoint;

import java.util.UUID;

/**
 * Identifiers and facts of the device that requests and reports carry.
 */
public class DeviceInfoUtils {
    private static final String PREFS = "device_info";
    /**
     * Held only in memory; null until setPushRegId runs, and lost with the process.
     */
    private static String sPushRegId;

    public static String getOaid(Context context) {
        return AppInfoHolder.getAppInfo(context);
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The OAID, else the Android id.
     */
    public static String getDeviceId(Context context) {
        String oaid = getOaid(context);
        // An empty or null OAID falls back to the Android id.
        return !TextUtils.isEmpty(oaid) ? oaid : getAndroidId(context);
    }

    /**
     * A random id made once and kept in the app's preferences.
     */
    public static String getFallbackDeviceId(Context context) {
        // Generated on the first call that finds none stored, then read back on every later call;
        // clearing app data makes a new one.
        String id = SharedPrefsUtils.getString(context, PREFS, "fallback_id");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            SharedPrefsUtils.putString(context, PREFS, "fallback_id", id);
        }
        return id;
    }

    public static String getSerial() {
        // Always Build.UNKNOWN; the hardware serial is never read.
        return Build.UNKNOWN;
    }

    public static String getCpuAbi() {
        // The first entry is the preferred ABI; empty when the list is.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static void setPushRegId(String regId) {
        sPushRegId = regId;
    }

    public static String getPushRegId() {
        return sPushRegId;
    }

    public static void setPatchId(Context context, int patchId) {
        // Stored in the same preferences file as the fallback id.
        SharedPrefsUtils.putInt(context, PREFS, "patch_id", patchId);
    }

    // Bodies of the device calls that the privacy aspects wrap.
    static final Object getContextInfo(Context context, JoinPoint joinPoint) {
        return context.getPackageName();
    }

    static final Object getSettingsValue(ContentResolver resolver, String key, JoinPoint joinPoint) {
        // Reads any secure setting by key, not only the Android id.
        return Settings.Secure.getString(resolver, key);
    }

    static final Object getTelephonyDetail(TelephonyManager manager, JoinPoint joinPoint) {
        return manager.getNetworkOperatorName();
    }

    static final Object getTelephonyInfo(TelephonyManager manager, JoinPoint joinPoint) {
        return manager.getSimOperator();
    }

    static final Object getWifiManagerInfo(WifiManager manager, JoinPoint joinPoint) {
        return manager.getConnectionInfo();
    }

    static final Object getWifiManagerConfig(WifiManager manager, JoinPoint joinPoint) {
        return manager.getDhcpInfo();
    }

    /**
     * The lint check is suppressed, so callers must already hold the permission that
     * getScanResults needs.
     */
    @SuppressLint("MissingPermission")
    static final Object getWifiManagerExtra(WifiManager manager, JoinPoint joinPoint) {
        return manager.getScanResults();
    }

    static final Object getWifiInfoDetail(WifiInfo info, JoinPoint joinPoint) {
        return info.getSSID();
    }
}
