/*
 * Singleton that makes one random 12-character session id when first created and reports network
 * type and session info read from RuntimeStatus.
 */
package com.xiaomi.youpin.httpdnscore.session;

import android.util.Log;

import com.xiaomi.youpin.httpdnscore.RuntimeStatus;

import java.util.Random;

public class SessionTrackManager {
    private static final String TAG = "SessionTrackMgr";
    private String sessionId;

    public static SessionTrackManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM builds INSTANCE once, on the first getInstance call, under
     * class-initialisation locking.
     */
    private static final class SingletonHolder {
        private static final SessionTrackManager INSTANCE = new SessionTrackManager();
    }

    public String getSessionInfo() {
        return RuntimeStatus.getSessionInfo();
    }

    public String getNetworkType() {
        int networkType = RuntimeStatus.getNetworkType();
        // Maps RuntimeStatus codes: 2 to "4g", 1 to "wifi", any other value to "unknown".
        if (networkType == 2) {
            return NetworkType.NET_4G;
        } else if (networkType == 1) {
            return NetworkType.NET_WIFI;
        }
        return NetworkType.NET_UNKNOWN;
    }

    public String getSessionId() {
        // Null only if id generation in the constructor threw.
        return sessionId;
    }

    private SessionTrackManager() {
        try {
            Random random = new Random();
            int length = 12;
            char[] constants = new char[length];
            String value = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
            for (int i = 0; i < length; i++) {
                // Each of the 12 characters is drawn uniformly from 62 letters and digits, giving
                // 62^12 possible ids.
                constants[i] = value.charAt(random.nextInt(value.length()));
            }
            sessionId = new String(constants);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e);
        }
    }
}
