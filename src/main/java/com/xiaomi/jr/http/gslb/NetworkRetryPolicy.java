package com.xiaomi.jr.http.gslb;

import android.content.Context;

import com.xiaomi.jr.common.utils.NetworkUtils;

/**
 * How long to wait before a failed load is tried again: soon on Wi-Fi, longer on a mobile
 * network, longest without a network.
 */
public class NetworkRetryPolicy {

    /**
     * Delays in ms: 3000 on Wi-Fi, 5000 on any other connection, 10000 with none. The delay is
     * never zero.
     */
    public static long getRetryDelay(Context context) {
        if (NetworkUtils.isWifiConnected(context)) {
            return 3000L;
        }
        return NetworkUtils.isNetworkConnected(context) ? 5000L : 10000L;
    }
}
