package com.xiaomi.jr.deeplink;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The routing table of deep links: exact URLs, patterns, old links that now mean other links,
 * and the route of any other link.
 */
public class DeeplinkConfig {

    public interface RouteBuilder {
        DeeplinkPolicy.Target build(String url);
    }

    /**
     * Brings a link into its form for the current environment and back to its normal form.
     */
    public interface UrlTranslator {
        String toEnv(String url);

        String toNormal(String url);
    }

    /**
     * Rewrites a link before it is routed.
     */
    public interface DeeplinkProcessor {
        String process(Object caller, String url);
    }

    /**
     * Keyed by the normal form of a link without its query and fragment, as DeeplinkUtils.route
     * looks it up.
     */
    static final Map<String, RouteBuilder> sSimpleRoutes = new HashMap<>();
    /**
     * Insertion order is kept, so the first registered matcher that accepts a link wins.
     */
    static final Map<DeeplinkPolicy.DeeplinkMatcher, RouteBuilder> sPatternRoutes = new LinkedHashMap<>();
    /**
     * Keyed by the exact link as passed in, query included. The replacement is then processed like
     * any other link.
     */
    static final Map<String, String> sDeprecatedLinks = new HashMap<>();
    /**
     * When null, links that no table serves are not opened.
     */
    static RouteBuilder sDefaultRouteBuilder;
    static UrlTranslator sUrlTranslator;
    static DeeplinkProcessor sDeeplinkProcessor;

    public static void addSimpleRouteBuilders(Map<String, RouteBuilder> routes) {
        // A key that is already present gets the new route.
        sSimpleRoutes.putAll(routes);
    }

    public static void addPatternRouteBuilders(Map<DeeplinkPolicy.DeeplinkMatcher, RouteBuilder> routes) {
        sPatternRoutes.putAll(routes);
    }

    public static void addDeprecatedDeeplinkTable(Map<String, String> table) {
        sDeprecatedLinks.putAll(table);
    }

    public static void setDefaultRouteBuilder(RouteBuilder builder) {
        sDefaultRouteBuilder = builder;
    }

    public static RouteBuilder getDefaultRouteBuilder() {
        return sDefaultRouteBuilder;
    }

    public static void setUrlTranslator(UrlTranslator translator) {
        sUrlTranslator = translator;
    }

    public static void setDeeplinkProcessor(DeeplinkProcessor processor) {
        sDeeplinkProcessor = processor;
    }
}
