package com.xiaomi.jr.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.aspectj.lang.JoinPoint;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's network state.
 */
public class NetworkUtils {

    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Connected by Wi-Fi or by a mobile network of the third generation or later.
     */
    public static boolean isWifiOr3GConnected(Context context) {
        if (isWifiConnected(context)) {
            return true;
        }
        String type = getNetworkClass(context);
        return "3G".equals(type) || "4G".equals(type) || "5G".equals(type);
    }

    /**
     * "WIFI", "2G", "3G", "4G", "5G", "UNKNOWN" or "NONE".
     */
    public static String getNetworkClass(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "UNKNOWN";
        }
    }

    public static String getNetworkType(Context context) {
        return getNetworkClass(context);
    }

    // Bodies of the calls that the network aspects wrap.
    static final NetworkInfo queryNetworkInfo(Context context, JoinPoint joinPoint) {
        return getNetworkInfo(context);
    }

    static final String queryNetworkClass(Context context, JoinPoint joinPoint) {
        return getNetworkClass(context);
    }

    static final boolean queryWifiConnected(Context context, JoinPoint joinPoint) {
        return isWifiConnected(context);
    }

    static final boolean queryWifiOr3G(Context context, JoinPoint joinPoint) {
        return isWifiOr3GConnected(context);
    }

    static final String queryIpAddress(boolean ipv4, JoinPoint joinPoint) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == ipv4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no address
        }
        return "";
    }
}
