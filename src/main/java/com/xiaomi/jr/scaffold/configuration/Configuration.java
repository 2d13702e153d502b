/*
 * Describes the scaffold configuration that Gson reads from JSON. The class-level adapter sends
 * deserialization through GsonDeserializer. That deserializer hands the JSON to a private empty
 * subclass, so Gson's reflective binding fills the fields instead of re-entering the same adapter,
 * and then it keeps the raw JSON text. The web resource route field has its own adapter, which
 * flattens default and special route rules into one map from source path to destination. All other
 * fields bind directly by their serialized names.
 */
package com.xiaomi.jr.scaffold.configuration;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.xiaomi.jr.common.utils.UrlConverter;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The root class to represent scaffold configuration
 */
@JsonAdapter(Configuration.GsonDeserializer.class)
public class Configuration {

    public static class XiaomiService {
        @SerializedName("base")
        public String baseUrl;

        @SerializedName("sid")
        public String sid;

        @SerializedName("weblogin")
        public String webLoginPath;
    }

    /**
     * Map keys are the first path segment passed through UrlConverter.convert, followed by the
     * rest of the path.
     */
    public static class WebResourceRouteTable extends HashMap<String, String> {
        /**
         * Intermediate shape of the route JSON: plain default route strings, plus special routes
         * that each list candidate destinations.
         */
        private static class RouteRules {
            @SerializedName("default")
            public List<String> defaultList;

            @SerializedName("special")
            public List<SpecialRoute> specialList;

            public static class SpecialRoute {
                @SerializedName("src")
                public String src;

                @SerializedName("dests")
                public List<String> dests;
            }
        }

        /**
         * A customized deserializer which transforms the default and special route lists
         * into a map from source path to destination path.
         */
        public static class GsonDeserializer implements JsonDeserializer<WebResourceRouteTable> {
            @Override
            public WebResourceRouteTable deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                WebResourceRouteTable routeTable = new WebResourceRouteTable();
                RouteRules routes = context.deserialize(json, RouteRules.class);

                if (routes.defaultList != null) {
                    for (String route : routes.defaultList) {
                        // Each route must contain a slash, otherwise indexOf returns -1 and
                        // substring throws. For "h/app", path is "/app", src is convert("h") +
                        // "/app" and dest is that plus "/index.html". A route such as "h/app/"
                        // gets only "index.html" appended.
                        String path = route.substring(route.indexOf("/"));
                        String src = UrlConverter.convert(route.substring(0, route.indexOf("/"))) + path;
                        String dest = src + (src.endsWith("/") ? "" : "/") + "index.html";
                        routeTable.put(src, dest);
                    }
                }

                if (routes.specialList != null) {
                    for (RouteRules.SpecialRoute route : routes.specialList) {
                        String dest = null; // keeps the last matched dest per source path pattern
                        // As with default routes, src must contain a slash; only its first segment
                        // is converted and compared against the destinations.
                        String src = route.src.substring(0, route.src.indexOf("/"));
                        String env = UrlConverter.convert(src);
                        for (String d : route.dests) {
                            if (d.startsWith(env)) {
                                dest = d;
                            }
                        }
                        // A special route with no destination starting with the converted prefix
                        // is dropped. Special routes are added after defaults, so a matching key
                        // replaces the default index.html entry.
                        if (dest != null) {
                            String path = route.src.substring(route.src.indexOf("/"));
                            routeTable.put(env + path, dest);
                        }

                    }
                }

                return routeTable;
            }
        }
    }

    public static class GsonDeserializer implements JsonDeserializer<Configuration> {
        /**
         * Gson does not inherit the class-level adapter annotation, so deserializing this subclass
         * uses reflective binding and avoids infinite recursion.
         */
        private static class ConfigurationBean extends Configuration {};
        @Override
        public Configuration deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            try {
                ConfigurationBean config = context.deserialize(json, ConfigurationBean.class);
                // Stores the compact JSON text of the whole element, which getRawJson returns
                // later.
                config.setRawJson(json.toString());
                return config;
            } catch (JsonParseException ex) {
                throw ex;
            }
        }
    }


    /* service id, service base url and weblogin path of each service */
    @SerializedName("xiaomi_services")
    public List<XiaomiService> xiaomiServices;

    /* routes of web resource paths */
    @SerializedName("web_resource_route")
    @JsonAdapter(value = WebResourceRouteTable.GsonDeserializer.class)
    public WebResourceRouteTable webResourceRoute;

    /* whether HttpDns is enabled */
    @SerializedName("enable_http_dns")
    public boolean enableHttpDns;

    /* whether insecure access is allowed */
    @SerializedName("allow_insecure_access")
    public boolean allowInsecureAccess;

    /* list of domain names for HttpDns */
    @SerializedName("http_dns_domains")
    public List<String> httpDnsDomains;

    /*
     * Mapping from web feature name to a list of url patterns.
     */
    @SerializedName("web_features")
    public Map<String, List<String>> webFeatures;

    /* general configuration values */
    @SerializedName("general_configs")
    public Map<String, Object> generalConfigs;

    /*
     * original json object of configuration
     */
    private String rawJson;

    void setRawJson(String rawJson) {
        this.rawJson = rawJson;
    }
    public String getRawJson() {
        return rawJson;
    }

    /**
     * Default Gson instance; deserializing Configuration with it still goes through
     * GsonDeserializer because of the class annotation.
     */
    static Gson gson = new GsonBuilder().create();
}
