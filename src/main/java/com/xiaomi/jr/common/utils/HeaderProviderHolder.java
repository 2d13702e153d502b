package com.xiaomi.jr.common.utils;

import android.content.Context;

import com.xiaomi.jr.common.CommonParamsProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the provider of the common request headers (device information).
 */
public class HeaderProviderHolder {
    /**
     * One provider for the whole process. setProvider replaces it, and null removes it.
     */
    private static CommonParamsProvider sProvider;

    public static CommonParamsProvider getProvider() {
        return sProvider;
    }

    public static void setProvider(CommonParamsProvider provider) {
        sProvider = provider;
    }

    public static Map<String, String> getHeaders(Context context) {
        // With no provider set, callers get a new empty map, never null.
        return sProvider != null ? sProvider.getCommonParams(context) : new HashMap<>();
    }
}
