/*
 * Keeps one app-wide Provider in a static field; getAppInfo reads it, or AppInfoUtils in local
 * mode, and returns an empty string when the chosen source is unavailable.
 */
package com.xiaomi.jr.common;

import android.content.Context;

import com.xiaomi.jr.common.utils.AppInfoUtils;
import com.xiaomi.jr.common.utils.DeviceUtils2;

public class AppInfoHolder {
    private static Provider provider;

    public static Provider getProvider() {
        return provider;
    }

    /**
     * A later call replaces the provider; null makes getAppInfo return an empty string outside
     * local mode.
     */
    public static void setProvider(Provider prov) {
        provider = prov;
    }

    public static String getAppInfo(Context context) {
        // In local mode the info comes from AppInfoUtils, otherwise from the registered provider
        if (DeviceUtils2.isLocalMode())  {
            return AppInfoUtils.isSupported() ? AppInfoUtils.getInfo(context) : "";
        }
        return provider != null ? provider.getInfo(context):"";
    }

    public interface Provider {
        void init(Context context);
        String getInfo(Context context);
    }
}
