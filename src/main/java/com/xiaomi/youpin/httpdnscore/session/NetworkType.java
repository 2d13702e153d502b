/*
 * String labels for connection types reported by session tracking.
 */
package com.xiaomi.youpin.httpdnscore.session;

public class NetworkType {
    public static final String NET_UNKNOWN = "unknown";
    public static final String NET_WIFI = "wifi";
    public static final String NET_4G = "4g";
}
