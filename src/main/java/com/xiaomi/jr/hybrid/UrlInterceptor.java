package com.xiaomi.jr.hybrid;

/**
 * The name some features use for {@link UrlFeatureInterceptor}'s rule types.
 */
public class UrlInterceptor {
    /**
     * Empty subinterfaces, so an implementation is also accepted wherever the
     * UrlFeatureInterceptor types are.
     */
    public interface UrlMatcher extends UrlFeatureInterceptor.UrlMatcher {
    }

    public interface FeatureResponseProvider extends UrlFeatureInterceptor.FeatureResponseProvider {
    }
}
