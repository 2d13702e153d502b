package com.xiaomi.youpin.httpdnscore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.xiaomi.youpin.httpdnscore.session.SessionTrackManager;

/**
 * The HTTP DNS client's view of the device: current network type (0 unknown, 1 wifi, 2 mobile),
 * the cache key of the current network, and the session info sent with lookups.
 */
public class RuntimeStatus {
    public static final int NETWORK_UNKNOWN = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    private static Context appContext;

    /**
     * Keeps the application context, so a passed Activity is not held by the static field.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Returns unknown before init, with no connected network, or for any type other than wifi and
     * mobile, such as ethernet.
     */
    public static int getNetworkType() {
        if (appContext == null) {
            return NETWORK_UNKNOWN;
        }
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return NETWORK_UNKNOWN;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? NETWORK_MOBILE : NETWORK_UNKNOWN;
    }

    /**
     * Records are kept per network kind, so a wifi answer is not reused on mobile data.
     */
    public static String getCacheKey() {
        // Wifi gives "net_1" and no connection gives "net_0", so every unknown state shares one
        // cache.
        return "net_" + getNetworkType();
    }

    public static String getSessionInfo() {
        SessionTrackManager manager = SessionTrackManager.getInstance();
        // Format is "sessionId|networkType", both taken from SessionTrackManager.
        return manager.getSessionId() + "|" + manager.getNetworkType();
    }
}
