package com.xiaomi.jr.hybrid;

public final class HybridStringHelper {
    /**
     * Callers get null for every header or cookie name and must handle it.
     */
    public static String extractHeader(UrlFeatureInterceptor.FeatureResponseProvider responseProvider, String headName) {
        // Header extraction is not implemented.
        return null;
    }

    public static String extractCookie(UrlFeatureInterceptor.FeatureResponseProvider responseProvider, String cookieName) {
        // Cookie extraction is not implemented.
        return null;
    }
}
